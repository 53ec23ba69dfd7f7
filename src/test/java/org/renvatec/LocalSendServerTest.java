package org.renvatec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.cmdline.cmdIO.ArrayCmdOut;
import org.junit.jupiter.api.Test;

class LocalSendServerTest {
    static volatile String called;

    public static void take(String s, Integer n) {
        called = s + n;
    }

    // the server runs requests on its own thread: wait for the effect
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    void commandsAndInvokeRequests() throws Exception {
        ArrayCmdOut out = new ArrayCmdOut();
        LocalSend.getInstance().getProcess("echo hi", true, out);
        await(() -> out.getOutput().contains("hi"));

        // invoke, class, constructor args ("NULL": static), method, args ("[class", length, items)
        ArrayCmdOut main = new ArrayCmdOut();
        LocalSend.getInstance().getProcess(new Vector<Object>(List.of(
                "invoke", "echo", 1, "NULL", "main", "[java.lang.String", 2, "a", "b")), true, main);
        await(() -> main.getOutput().contains("a b"));

        LocalSend.getInstance().getProcess(new Vector<Object>(List.of(
                "invoke", LocalSendServerTest.class.getName(), 1, "NULL", "take", "x", 7)), true, out);
        await(() -> "x7".equals(called));
    }
}
