/*
 * Passes a message straight to the platform MessageQueue for the given region and queue.
 */
package kd.imc.bdm.common.util;

import kd.bos.mq.MessageQueue;

/**
 * 发布消息到消息队列
 */
public class MqPublishUtils {

    public static void publish(String region, String queue, String message) {
        MessageQueue.publish(region, queue, message);
    }
}
