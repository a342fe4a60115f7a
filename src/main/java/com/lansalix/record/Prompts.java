/*
 * Holds the prompts and labels as public static strings that are not final, so any code can
 * replace them at runtime. The record view reads the start, listening, processing, unclear,
 * connection-error and no-speech prompts each time it updates its prompt text.
 */
package com.lansalix.record;

public class Prompts {

    public static String greeting = "Hello World, MFEActivity!";
    public static String appLabel = "MFE";
    public static String serviceName = "Acme 语音搜索";
    public static String cancelLabel = "取消";
    public static String retryLabel = "重试";
    /**
     * Put into the prompt text whenever the record views are bound, just before recording starts.
     */
    public static String startPrompt = "请开始说话";
    public static String listeningPrompt = "正在听您说话";
    public static String noSpeechPrompt = "没听到语音";
    public static String tooLoudPrompt = "声音太大了,请说小声一点";
    public static String tooQuietPrompt = "周围太吵了，没有听清楚";
    public static String loudErrorPrompt = "太吵了，声音太大了";
    public static String processingPrompt = "正在处理";
    public static String connectionErrorPrompt = "连接问题";
    public static String unclearPrompt = "没有听清楚,请重试";
    public static String firstPacketStartLabel = "第一个包发送开始";
    public static String firstPacketLabel = "第一个包发送";
    public static String resultLabel = "获得识别结果";
    public static String recordStartLabel = "开始录音";
    public static String startToSpeechStartLabel = "从开始录音到语音起点";
    public static String startToSpeechEndLabel = "从开始录音到语音尾点";

}
