package com.cyremex.education.util;

import com.cyremex.education.manage.DataKeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds and masks the sensitive words that ChatActivity keeps in the preference "sensitiveword"
 * (the server's list: a JSON array of words, or words separated by commas or line breaks). The
 * words are held in a character tree, so a text is scanned once from each position.
 */
public class SensitivewordFilter {

    /** Match the shortest word that starts at a position. */
    public static final int minMatchTYpe = 1;
    /** Match the longest word that starts at a position. */
    public static final int maxMatchType = 2;

    private static class Node {
        final Map<Character, Node> next = new HashMap<>();
        boolean end;
    }

    private final Node root = new Node();

    public SensitivewordFilter() {
        String stored = DataKeeper.getRootSharedPreferences().getString("sensitiveword", "");
        for (String word : parseWords(stored)) {
            addWord(word.trim());
        }
    }

    private static List<String> parseWords(String stored) {
        List<String> words = new ArrayList<>();
        if (stored == null || stored.trim().isEmpty()) {
            return words;
        }
        if (stored.trim().startsWith("[")) {
            words.addAll(com.alibaba.fastjson.JSON.parseArray(stored, String.class));
        } else {
            for (String word : stored.split("[,，\\r\\n]+")) {
                words.add(word);
            }
        }
        return words;
    }

    private void addWord(String word) {
        if (word.isEmpty()) {
            return;
        }
        Node node = root;
        for (int i = 0; i < word.length(); i++) {
            Node child = node.next.get(word.charAt(i));
            if (child == null) {
                child = new Node();
                node.next.put(word.charAt(i), child);
            }
            node = child;
        }
        node.end = true;
    }

    public boolean isContaintSensitiveWord(String txt, int matchType) {
        for (int i = 0; i < txt.length(); i++) {
            if (matchLength(txt, i, matchType) > 0) {
                return true;
            }
        }
        return false;
    }

    /** The text with every character of each sensitive word found replaced by replaceChar. */
    public String replaceSensitiveWord(String txt, int matchType, String replaceChar) {
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < txt.length()) {
            int length = matchLength(txt, i, matchType);
            if (length > 0) {
                for (int k = 0; k < length; k++) {
                    result.append(replaceChar);
                }
                i += length;
            } else {
                result.append(txt.charAt(i));
                i++;
            }
        }
        return result.toString();
    }

    /** The length of the sensitive word starting at begin, 0 when there is none. */
    private int matchLength(String txt, int begin, int matchType) {
        Node node = root;
        int found = 0;
        for (int i = begin; i < txt.length(); i++) {
            node = node.next.get(txt.charAt(i));
            if (node == null) {
                break;
            }
            if (node.end) {
                found = i - begin + 1;
                if (matchType == minMatchTYpe) {
                    break;
                }
            }
        }
        return found;
    }
}
