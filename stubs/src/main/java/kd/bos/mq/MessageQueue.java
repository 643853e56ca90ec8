// Stand-in for the host platform: its message queue; published messages are kept per queue.
package kd.bos.mq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageQueue {

    private static final Map<String, List<String>> QUEUES = new ConcurrentHashMap<>();

    public static void publish(String region, String queue, String message) {
        System.err.println("MQ    " + region + "/" + queue + " " + message);
        QUEUES.computeIfAbsent(queue, q -> new ArrayList<>()).add(message);
    }

    public static List<String> messages(String queue) {
        return QUEUES.getOrDefault(queue, new ArrayList<>());
    }
}
