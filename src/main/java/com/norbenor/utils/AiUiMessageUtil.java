/*
 * Turns a recognised voice command (the "nlp" part of an AIUI result) into an AiUiEvent for the
 * screens that listen: 1 search by name (VideoLocalFragment; info = the name), and in the video
 * player 2 sound-picture sync, 3 A-B segment, 4 track, 5 pitch, 6 speed, 7 cast panel, 8 play,
 * 9 pause. The command is taken from the first semantic's intent name and, failing that, from the
 * spoken text.
 */
package com.norbenor.utils;

import com.norbenor.event.AiUiEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AiUiMessageUtil {
    private static final String TAG = "AiUiMessageUtil";
    private static AiUiMessageUtil util;

    /**
     * Event type, then the words (intent names in lower case, or Chinese words of the text) that
     * select it. Checked in order: "search" before "play" ("播放xx" with a name is a search) and
     * "pause" before "play" ("停止播放").
     */
    private static final Object[][] COMMANDS = {
            {9, "pause", "stop", "暂停", "停止"},
            {5, "pitch", "变调", "音调", "升调", "降调"},
            {2, "sync", "音画", "同步"},
            {6, "speed", "倍速", "速度"},
            {3, "paragraph", "段落"},
            {4, "track", "音轨", "原唱", "伴奏"},
            {7, "cast", "投屏"},
            {1, "search", "搜索", "查找"},
            {8, "play", "resume", "播放", "继续"},
    };

    public static AiUiMessageUtil getUtil() {
        if (util == null) {
            util = new AiUiMessageUtil();
        }
        return util;
    }

    /**
     * json holds "nlp", whose "intent" (or nlp itself) carries "text" and "semantic":
     * [{"intent": name, "slots": [{"name", "value"}]}].
     */
    public void checkMessage(JSONObject json) {
        JSONObject nlp = json.optJSONObject("nlp");
        if (nlp == null) {
            return;
        }
        JSONObject intent = nlp.has("intent") ? nlp.optJSONObject("intent") : nlp;
        if (intent == null) {
            return;
        }
        String text = intent.optString("text", nlp.optString("text"));
        String name = "";
        String slotValue = "";
        JSONArray semantic = intent.optJSONArray("semantic");
        if (semantic != null && semantic.length() > 0) {
            JSONObject first = semantic.optJSONObject(0);
            name = first.optString("intent").toLowerCase();
            JSONArray slots = first.optJSONArray("slots");
            if (slots != null && slots.length() > 0) {
                slotValue = slots.optJSONObject(0).optString("value");
            }
        }
        YLog.d(TAG, "intent=" + name + " text=" + text + " slot=" + slotValue);
        int type = find(name);
        if (type == 0) {
            type = find(text);
        }
        String target = slotValue.isEmpty() ? nameAfterCommand(text) : slotValue;
        // Playing something by name is a search for it.
        if (type == 8 && !target.isEmpty()) {
            type = 1;
        }
        if (type == 0) {
            return;
        }
        AiUiEvent event = new AiUiEvent();
        event.setEventType(type);
        if (type == 1) {
            event.setInfo(target);
        }
        EventBus.getDefault().post(event);
    }

    private static int find(String words) {
        if (words.isEmpty()) {
            return 0;
        }
        for (Object[] command : COMMANDS) {
            for (int i = 1; i < command.length; i++) {
                if (words.contains((String) command[i])) {
                    return (Integer) command[0];
                }
            }
        }
        return 0;
    }

    /**
     * "搜索小星星" -> "小星星": the words after the command word, without punctuation; "" when
     * there is no command word or nothing follows it.
     */
    private static String nameAfterCommand(String text) {
        Matcher matcher = Pattern.compile("(搜索|查找|播放)(.*)").matcher(text);
        return matcher.find() ? matcher.group(2).replaceAll("[。？！，.?!,]", "").trim() : "";
    }
}
