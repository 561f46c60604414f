package contentservice;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The content service stand-in that a test run uses: a fresh one for each test, so what one test
 * changes (the LKG index, stopping it) doesn't reach the next. This package is shared with
 * Robolectric's sandbox, so the test and the runner see the same server.
 */
public final class Content {

    private static ContentServer server;

    private Content() {
    }

    /** Stops the last server and starts a new one. */
    public static synchronized ContentServer fresh() {
        if (server != null) server.stop();
        try {
            server = ContentServer.start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return server;
    }

    /** The server of the running test. */
    public static synchronized ContentServer server() {
        return server;
    }
}
