/*
 * Registers a /tp4u command tree that lets a player ask to join another player or pull them over,
 * lets the asked player accept or deny, and teleports a player straight to coordinates. Pending
 * requests live in a static concurrent map keyed by the target's UUID, so a target holds at most
 * one request and a newer one replaces the older. Each request also schedules a 30-second timeout
 * on a single-thread scheduler; that task hands its work to the server thread through the server
 * captured at startup and clears the entry only if it is still the same object. accept and deny
 * remove the entry first and then check its timestamp, so a stale entry the timer has not yet
 * cleared is still refused. The scheduler is rebuilt on every command registration and shut down
 * when the server stops.
 */
package com.lanvilin.tp4u;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2277;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class Tp4u implements ModInitializer {
    public static final String MOD_ID = "tp4u";
    /**
     * Created or replaced on each command registration; the to and playertohere handlers schedule
     * on whatever instance is current.
     */
    private ScheduledExecutorService scheduler; // Executor for scheduling timeouts
    /**
     * Assigned at SERVER_STARTED; timeout tasks read it and give up if it is still null.
     */
    private MinecraftServer serverInstance; // Server instance for timer tasks

    // Inner class to store teleport request details
    private static class TeleportRequest {
        /**
         * Kept as a UUID rather than a player object, and looked up again at accept, deny or
         * timeout, so a requester who logged out is found to be null then.
         */
        final UUID requester;
        /**
         * Wall-clock milliseconds at creation; accept and deny refuse a request when now minus
         * this exceeds 30000. Example: created at 1000, accepted at 31001 gives 30001 and is
         * refused, while at exactly 31000 the difference is 30000 and it still goes through.
         */
        final long timestamp;
        /**
         * Decides in accept which player moves: true moves the target to the requester, false
         * moves the requester to the target.
         */
        final boolean isTpahere; // true for tpahere, false for tpa

        TeleportRequest(UUID requester, boolean isTpahere) {
            this.requester = requester;
            this.timestamp = System.currentTimeMillis();
            this.isTpahere = isTpahere;
        }
    }

    // Map to store pending teleport requests: target UUID -> TeleportRequest
    private static final Map<UUID, TeleportRequest> pendingRequests = new ConcurrentHashMap<>();

    /**
     * The two lifecycle hooks and the command callback are only registered here; the server
     * reference and the scheduler are filled in later, when those events fire.
     */
    @Override
    public void onInitialize() {
        // Store server instance for async tasks
        ServerLifecycleEvents.SERVER_STARTED.register(server -> serverInstance = server);
        // Clean up scheduler when server stops
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> scheduler.shutdownNow());
        // Each run of this callback builds a new scheduler and adds the full tree to the
        // dispatcher it is given, while the static request map carries over between runs.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Initialize scheduler when commands are registered; an earlier one runs its pending timeouts, then ends
            if (scheduler != null) scheduler.shutdown();
            // One thread is enough because the timeout tasks only wait and then forward their work
            // to the server thread.
            scheduler = Executors.newSingleThreadScheduledExecutor();

            // Register commands under /tp4u
            dispatcher.register(class_2170.method_9247("tp4u")
                    // /tp4u to <player>: Teleport to a player
                    .then(class_2170.method_9247("to")
                            .then(class_2170.method_9244("target", class_2186.method_9305())
                                    .executes(context -> {
                                        // A null sender means the command did not come from a
                                        // player, so the source gets an error message; like every
                                        // other branch, this still returns 1.
                                        class_3222 sender = context.getSource().method_44023();
                                        if (sender == null) {
                                            context.getSource().method_9226(() -> class_2561.method_43470("只有玩家可以使用此命令"), false);
                                            return 1;
                                        }
                                        class_3222 target = class_2186.method_9315(context, "target");
                                        // UUIDs are compared, not names, so a player cannot queue
                                        // a request against themselves.
                                        if (sender.method_5667().equals(target.method_5667())) {
                                            sender.method_7353(class_2561.method_43470("你不能向自己发送传送请求"), false);
                                            return 1;
                                        }
                                        // Store request as tpa (not tpahere)
                                        final TeleportRequest request = new TeleportRequest(sender.method_5667(), false);
                                        // put overwrites any request already waiting on this
                                        // target, so an earlier requester is silently replaced;
                                        // the earlier request's timeout then finds a different
                                        // object and does nothing.
                                        pendingRequests.put(target.method_5667(), request);
                                        String targetMessage = String.format(
                                                "%s 请求传送到你身边。\n" +
                                                        "使用 \"/tp4u accept\" 以接受，\n" +
                                                        "使用 \"/tp4u deny\" 以拒绝。\n" +
                                                        "该请求将在30秒后自动过期。",
                                                sender.method_5477().getString());
                                        target.method_7353(class_2561.method_43470(targetMessage), false);
                                        sender.method_7353(class_2561.method_43470("传送请求已发送给 " + target.method_5477().getString()), false);
                                        // Schedule timeout task, run on the server thread
                                        final UUID targetUuid = target.method_5667();
                                        // The delay runs on the scheduler thread, but the map
                                        // check and the message are sent through server.execute so
                                        // they happen on the server thread alongside the command
                                        // handlers.
                                        scheduler.schedule(() -> {
                                            MinecraftServer server = serverInstance;
                                            // Without a captured server the timeout is skipped;
                                            // the entry then stays until accept or deny removes it
                                            // and the timestamp check refuses it.
                                            if (server == null) return;
                                            server.execute(() -> {
                                                TeleportRequest req = pendingRequests.get(targetUuid);
                                                // Reference equality makes the timeout act only on
                                                // the request it was made for; if accept or deny
                                                // already removed it, or a newer request took its
                                                // place, req differs and nothing happens.
                                                if (req == request) {
                                                    // The two-argument remove deletes only while the key
                                                    // still maps to this request, guarding against a
                                                    // replacement between the get and the remove.
                                                    pendingRequests.remove(targetUuid, req);
                                                    // The requester is looked up by UUID; if they are
                                                    // offline the timeout notice is just not sent.
                                                    class_3222 requester = server.method_3760().method_14602(request.requester);
                                                    if (requester != null) {
                                                        requester.method_7353(class_2561.method_43470("你的传送请求已超时"), false);
                                                    }
                                                }
                                            });
                                        }, 30, TimeUnit.SECONDS);
                                        return 1;
                                    })
                            )
                            // /tp4u to <position>: Teleport to specified coordinates
                            .then(class_2170.method_9244("pos", class_2277.method_9737())
                                    .executes(context -> {
                                        class_3222 sender = context.getSource().method_44023();
                                        if (sender == null) {
                                            context.getSource().method_9226(() -> class_2561.method_43470("只有玩家可以使用此命令"), false);
                                            return 1;
                                        }
                                        // Get target position from Vec3
                                        class_243 pos = class_2277.method_9736(context, "pos");
                                        // Use current world and player's rotation
                                        sender.method_14251(
                                                sender.method_51469(),
                                                pos.method_10216(), pos.method_10214(), pos.method_10215(),
                                                sender.method_36454(), sender.method_36455()
                                        );
                                        // Two decimals per axis: a position of 10.5, 64, -3.125
                                        // prints as "10.50, 64.00, -3.13"; String.format uses the
                                        // default locale for the decimal separator.
                                        String coordStr = String.format("%.2f, %.2f, %.2f", pos.method_10216(), pos.method_10214(), pos.method_10215());
                                        sender.method_7353(class_2561.method_43470("已传送到坐标 " + coordStr), false);
                                        return 1;
                                    })
                            )
                    )
                    // /tp4u playertohere <player>: Teleport a player to the sender
                    .then(class_2170.method_9247("playertohere")
                            .then(class_2170.method_9244("target", class_2186.method_9305())
                                    .executes(context -> {
                                        class_3222 sender = context.getSource().method_44023();
                                        if (sender == null) {
                                            context.getSource().method_9226(() -> class_2561.method_43470("只有玩家可以使用此命令"), false);
                                            return 1;
                                        }
                                        // Same flow as the to branch, except the request is stored
                                        // with isTpahere true, so accepting moves the target
                                        // rather than the sender.
                                        class_3222 target = class_2186.method_9315(context, "target");
                                        if (sender.method_5667().equals(target.method_5667())) {
                                            sender.method_7353(class_2561.method_43470("你不能向自己发送传送请求"), false);
                                            return 1;
                                        }
                                        // Store request as tpahere (true)
                                        final TeleportRequest request = new TeleportRequest(sender.method_5667(), true);
                                        // Overwrites any request pending on this target, exactly
                                        // as in the to branch.
                                        pendingRequests.put(target.method_5667(), request);
                                        String targetMessage = String.format(
                                                "%s 请求你传送到他身边。\n" +
                                                        "使用 \"/tp4u accept\" 以接受，\n" +
                                                        "使用 \"/tp4u deny\" 以拒绝。\n" +
                                                        "该请求将在30秒后自动过期。",
                                                sender.method_5477().getString());
                                        target.method_7353(class_2561.method_43470(targetMessage), false);
                                        sender.method_7353(class_2561.method_43470("传送请求已发送给 " + target.method_5477().getString()), false);
                                        // Schedule timeout task, run on the server thread
                                        final UUID targetUuid = target.method_5667();
                                        // Identical timeout to the to branch: after 30 seconds it
                                        // clears this request only if it is still the one mapped
                                        // to the target.
                                        scheduler.schedule(() -> {
                                            MinecraftServer server = serverInstance;
                                            if (server == null) return;
                                            server.execute(() -> {
                                                TeleportRequest req = pendingRequests.get(targetUuid);
                                                if (req == request) {
                                                    pendingRequests.remove(targetUuid, req);
                                                    class_3222 requester = server.method_3760().method_14602(request.requester);
                                                    if (requester != null) {
                                                        requester.method_7353(class_2561.method_43470("你的传送请求已超时"), false);
                                                    }
                                                }
                                            });
                                        }, 30, TimeUnit.SECONDS);
                                        return 1;
                                    })
                            )
                    )
                    // /tp4u accept: Accept a pending teleport request
                    .then(class_2170.method_9247("accept")
                            .executes(context -> {
                                // Here the player running the command is the target of a request,
                                // so the map is keyed by their own UUID.
                                class_3222 target = context.getSource().method_44023();
                                if (target == null) {
                                    context.getSource().method_9226(() -> class_2561.method_43470("只有玩家可以使用此命令"), false);
                                    return 1;
                                }
                                // Removing before validating consumes the request even when a
                                // later check fails (expired, requester offline), so a second
                                // accept reports that nothing is pending and one request cannot be
                                // accepted twice.
                                TeleportRequest req = pendingRequests.remove(target.method_5667());
                                if (req == null) {
                                    target.method_7353(class_2561.method_43470("你没有待处理的传送请求"), false);
                                    return 1;
                                }
                                // Check if request has expired (30 seconds)
                                if (System.currentTimeMillis() - req.timestamp > 30000) {
                                    target.method_7353(class_2561.method_43470("该请求已超时，请重新发送"), false);
                                    return 1;
                                }
                                // The server comes from the accepting player rather than the
                                // captured serverInstance, so accept does not depend on the
                                // startup hook.
                                MinecraftServer server = target.method_5682();
                                if (server == null) {
                                    target.method_7353(class_2561.method_43470("无法获取服务器实例"), false);
                                    return 1;
                                }
                                // An offline requester ends the flow; the request is already
                                // removed and must be sent again.
                                class_3222 requester = server.method_3760().method_14602(req.requester);
                                if (requester == null) {
                                    target.method_7353(class_2561.method_43470("请求者已离线"), false);
                                    return 1;
                                }
                                // Perform teleport based on request type
                                if (req.isTpahere) {
                                    // tpahere: target teleports to the requester
                                    target.method_14251(
                                            requester.method_51469(),
                                            requester.method_23317(), requester.method_23318(), requester.method_23321(),
                                            requester.method_36454(), requester.method_36455()
                                    );
                                    // Both players are told the outcome; the target moved into the
                                    // requester's world at the requester's position and facing.
                                    target.method_7353(class_2561.method_43470("你已传送到 " + requester.method_5477().getString() + " 身边"), false);
                                    requester.method_7353(class_2561.method_43470(target.method_5477().getString() + " 已接受你的传送请求，现在在你身边"), false);
                                } else {
                                    // tpa: requester teleports to the target
                                    requester.method_14251(
                                            target.method_51469(),
                                            target.method_23317(), target.method_23318(), target.method_23321(),
                                            target.method_36454(), target.method_36455()
                                    );
                                    // The requester takes the target's world, position and facing,
                                    // and then both players are notified.
                                    requester.method_7353(class_2561.method_43470("已传送到 " + target.method_5477().getString() + " 身边"), false);
                                    target.method_7353(class_2561.method_43470("你已接受 " + requester.method_5477().getString() + " 的传送请求"), false);
                                }
                                return 1;
                            })
                    )
                    // /tp4u deny: Reject a pending teleport request
                    .then(class_2170.method_9247("deny")
                            .executes(context -> {
                                class_3222 target = context.getSource().method_44023();
                                if (target == null) {
                                    context.getSource().method_9226(() -> class_2561.method_43470("只有玩家可以使用此命令"), false);
                                    return 1;
                                }
                                // As in accept, the entry is removed before the checks, so an
                                // expired request is dropped here too, just with a different
                                // message.
                                TeleportRequest req = pendingRequests.remove(target.method_5667());
                                if (req == null) {
                                    target.method_7353(class_2561.method_43470("你没有待处理的传送请求"), false);
                                    return 1;
                                }
                                // Check if request has expired (30 seconds)
                                if (System.currentTimeMillis() - req.timestamp > 30000) {
                                    target.method_7353(class_2561.method_43470("该请求已超时，无需拒绝"), false);
                                    return 1;
                                }
                                MinecraftServer server = target.method_5682();
                                if (server == null) {
                                    target.method_7353(class_2561.method_43470("无法获取服务器实例"), false);
                                    return 1;
                                }
                                // Deny succeeds even if the requester is offline; only the notice
                                // to them is skipped.
                                class_3222 requester = server.method_3760().method_14602(req.requester);
                                target.method_7353(class_2561.method_43470("你已拒绝传送请求"), false);
                                if (requester != null) {
                                    requester.method_7353(class_2561.method_43470(target.method_5477().getString() + " 拒绝了你的传送请求"), false);
                                }
                                return 1;
                            })
                    )
            );
        });
    }
}
