package app.sync;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stub.server.FieldServer;

/** Fixture of the tests that start logged in: the server on a copy of the sample data, the user demo. */
abstract class LoggedIn {
    /**
     * There is one server per test class, started before its first test and stopped after its
     * last.
     */
    static FieldServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = Phone.startLoggedIn();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }
}
