package org.renvatec;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.cmdline.ShellRun;
import org.cmdline.cmdIO.ArrayCmdOut;
import org.junit.jupiter.api.Test;

class LocalSendServerTest {
    /**
     * Written on the server's thread and read by the test, hence volatile.
     */
    static volatile String called;

    /**
     * Target of the second invoke: "x", {"p","q"} and 7 make "xpq7".
     */
    public static void take(String s, String[] a, Integer n) {
        called = s + String.join("", a) + n;
    }

    // the server runs requests on its own thread: wait for the effect
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 polls 50 ms apart (10 s); the final assertion reports a timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    void commandsAndInvokeRequests() throws Exception {
        // from a shell command (a Runner) the call returns once the request has run
        assertEquals("[hi]", assertTimeoutPreemptively(Duration.ofSeconds(30), () -> ShellRun.run(
                "us.ixtaro.scripting.Groovy 'def o=new org.cmdline.cmdIO.ArrayCmdOut();"
                + " org.renvatec.LocalSend.getInstance().getProcess(\"echo hi\", true, o); println(o.getOutput())'")));
        // that process has ended: waitFor returns its status
        assertEquals("0", assertTimeoutPreemptively(Duration.ofSeconds(30), () -> ShellRun.run(
                "us.ixtaro.scripting.Groovy 'println(org.renvatec.LocalSend.getInstance().getProcess(\"echo hi\", true, new org.cmdline.cmdIO.ArrayCmdOut()).waitFor())'")));

        // invoke, class, constructor args ("NULL": static), method, args ("[class", length, items)
        ArrayCmdOut main = new ArrayCmdOut();
        // Class echo, constructor args "NULL" so main is called statically, with a String[] of
        // length 2: {"a","b"}.
        LocalSend.getInstance().getProcess(new Vector<Object>(List.of(
                "invoke", "echo", 1, "NULL", "main", "[java.lang.String", 2, "a", "b")), true, main);
        await(() -> main.getOutput().contains("a b"));

        // take(String, String[], Integer) receives "x", {"p","q"} and 7.
        LocalSend.getInstance().getProcess(new Vector<Object>(List.of(
                "invoke", LocalSendServerTest.class.getName(), 1, "NULL", "take", "x", "[java.lang.String", 2, "p", "q", 7)), true, main);
        await(() -> "xpq7".equals(called));
    }

    @Test
    void stopEndsTheServerThread() throws Exception {
        // getInstance then returns this new server, which the stop event is sent to.
        LocalServer.main(null); // a server of its own, the one LocalSend holds keeps serving
        LocalServer server = LocalServer.getInstance();
        try {
            server.fire(new LocalEvent("stop", false, null, null));
            // Waits at most 10 s for the thread to end.
            server.join(10000);
            assertFalse(server.isAlive());
        } finally {
            // Started again, so tests that run later still find a live server.
            LocalServer.main(null); // a live one for the requests that follow
        }
    }
}
