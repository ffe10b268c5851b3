/*
 * Drives /tp4u end to end against one server shared by all tests: each test joins two new players,
 * types command lines as them, and checks where they end up and what each was told. Every printed
 * line goes into one buffer that is never cleared, so a check can match text from an earlier test.
 * The round number in each player's name keeps those checks apart.
 */
package com.lanvilin.tp4u;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

// Runs /tp4u through the mod as the stand-in server loads it from fabric.mod.json, once per JVM as Fabric does.
class Tp4uTest {
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private static MinecraftServer server;
    private static int round;
    private String alphaName, betaName;
    private class_3222 alpha, beta;

    @BeforeAll
    static void startServer() throws Exception {
        // Players and the console print their messages to System.out, so capturing it here is what
        // lets assertTold see them.
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        server = new MinecraftServer();
    }

    @BeforeEach
    void joinFreshPlayers() {
        // JUnit makes a new instance for each test, so the counter is static while the names live
        // in instance fields; the first test gets Alpha1 and Beta1.
        round++;
        alphaName = "Alpha" + round;
        betaName = "Beta" + round;
        alpha = server.join(alphaName);
        // Beta joins right after alpha, so it starts 16 blocks further along x, and any teleport
        // between them changes a position.
        beta = server.join(betaName);
    }

    private static void assertTold(String name, String message) {
        assertTrue(output.toString(StandardCharsets.UTF_8).contains("[" + name + "] " + message), name + " was not told: " + message);
    }

    private static void assertAt(class_3222 player, double x, double y, double z) {
        assertEquals(x, player.method_23317());
        assertEquals(y, player.method_23318());
        assertEquals(z, player.method_23321());
    }

    @Test
    void toPlayerThenAcceptTakesSenderToTarget() {
        server.run(alphaName + " /tp4u to " + betaName);
        server.run(betaName + " /tp4u accept");
        assertAt(alpha, beta.method_23317(), beta.method_23318(), beta.method_23321());
        assertTold(alphaName, "已传送到 " + betaName + " 身边");
        assertTold(betaName, "你已接受 " + alphaName + " 的传送请求");
    }

    @Test
    void toCoordinatesTakesSenderThere() {
        server.run(alphaName + " /tp4u to 10 70 -5.5");
        assertAt(alpha, 10, 70, -5.5);
        // Coordinates are told with two decimals: -5.5 reads -5.50.
        assertTold(alphaName, "已传送到坐标 10.00, 70.00, -5.50");
    }

    @Test
    void playerToHereThenAcceptBringsTarget() {
        server.run(alphaName + " /tp4u playertohere " + betaName);
        server.run(betaName + " /tp4u accept");
        assertAt(beta, alpha.method_23317(), alpha.method_23318(), alpha.method_23321());
        assertTold(betaName, "你已传送到 " + alphaName + " 身边");
        assertTold(alphaName, betaName + " 已接受你的传送请求，现在在你身边");
    }

    @Test
    void denyMovesNobodyAndTellsBoth() {
        double alphaX = alpha.method_23317();
        server.run(alphaName + " /tp4u to " + betaName);
        server.run(betaName + " /tp4u deny");
        assertEquals(alphaX, alpha.method_23317());
        assertTold(betaName, "你已拒绝传送请求");
        assertTold(alphaName, betaName + " 拒绝了你的传送请求");
        // Accepting after a deny must still leave alpha in place.
        server.run(betaName + " /tp4u accept");
        assertEquals(alphaX, alpha.method_23317());
    }

    @Test
    void unansweredRequestTimesOutAfterThirtySeconds() throws InterruptedException {
        server.run(alphaName + " /tp4u playertohere " + betaName);
        // Waits one second past the 30-second timeout, so this test alone takes over half a
        // minute.
        Thread.sleep(31_000);
        assertTold(alphaName, "你的传送请求已超时");
        server.run(betaName + " /tp4u accept");
        assertTold(betaName, "你没有待处理的传送请求");
    }

    @Test
    void errorPathsTellWhy() {
        // 'tp4u accept' splits into 'tp4u' and 'accept', and no player is named tp4u, so the whole
        // line runs from the console, which is told as [Server].
        server.run("tp4u accept");
        assertTold("Server", "只有玩家可以使用此命令");

        server.run(alphaName + " /tp4u to " + alphaName);
        assertTold(alphaName, "你不能向自己发送传送请求");

        server.run(betaName + " /tp4u deny");
        assertTold(betaName, "你没有待处理的传送请求");

        server.run(alphaName + " /tp4u to " + betaName);
        // Alpha goes offline by leaving the online list while its request to beta is still
        // pending.
        server.method_3760().players.remove(alpha);
        server.run(betaName + " /tp4u accept");
        assertTold(betaName, "请求者已离线");
    }
}
