package com.brarelia.today;

public final class BuildConfig {
}
