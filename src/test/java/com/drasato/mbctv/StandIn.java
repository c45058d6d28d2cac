package com.drasato.mbctv;

import static org.junit.Assert.assertTrue;

import com.drasato.mbctv.stubs.StandInServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Runs the stand-in of stubs/ on a data folder that the test writes.
 */
public class StandIn extends ExternalResource {

    private final TemporaryFolder folder = new TemporaryFolder();
    public StandInServer server;

    /**
     * Writes the data files (name, content, name, content...) and starts the stand-in once.
     */
    public StandInServer serve(String... files) throws Exception {
        for (int i = 0; i < files.length; i += 2) {
            Files.write(new File(folder.getRoot(), files[i]).toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        if (server == null) {
            server = new StandInServer(folder.getRoot());
            server.start();
        }
        return server;
    }

    /**
     * Runs the main looper until the condition holds (ten seconds at most).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            MainActivityTest.idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Override
    protected void before() throws Throwable {
        folder.create();
    }

    @Override
    protected void after() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (Exception ignored) {
        }
        folder.delete();
    }
}
