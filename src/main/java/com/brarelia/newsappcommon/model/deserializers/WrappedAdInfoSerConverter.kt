/*
 * Jackson Converter that does the reverse of WrappedAdInfoConverter, nesting an AdInfo inside
 * WrappedAdInfo.Dart so that the wrapped shape is what gets written.
 */
package com.brarelia.newsappcommon.model.deserializers

import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.type.TypeFactory
import com.fasterxml.jackson.databind.util.Converter
import com.brarelia.newsappcommon.model.storables.AdInfo
import com.brarelia.newsappcommon.model.storables.WrappedAdInfo

class WrappedAdInfoSerConverter : Converter<AdInfo, WrappedAdInfo> {

    override fun convert(info: AdInfo?): WrappedAdInfo {
        // A null AdInfo is replaced by a fresh default AdInfo, so the result is never null.
        return WrappedAdInfo(WrappedAdInfo.Dart(info ?: AdInfo()))
    }

    override fun getInputType(typeFactory: TypeFactory): JavaType {
        return typeFactory.constructType(AdInfo::class.java)
    }

    override fun getOutputType(typeFactory: TypeFactory): JavaType {
        return typeFactory.constructType(WrappedAdInfo::class.java)
    }

}
