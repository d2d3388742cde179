/*
 * Escapes the text one character at a time. Quote, backslash and the five named control characters
 * get their short escapes, other characters below 0x20 get a four-digit hex escape, and all the
 * rest are copied unchanged.
 */
package com.mivetro.utilities;

/**
 * Escapes text for use inside a JSON string literal, without the surrounding quotes.
 */
public class JsonEscape {
    public static String escape(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for(int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch(c) {
                case '"':  builder.append("\\\""); break;
                case '\\': builder.append("\\\\"); break;
                case '\b': builder.append("\\b"); break;
                case '\f': builder.append("\\f"); break;
                case '\n': builder.append("\\n"); break;
                case '\r': builder.append("\\r"); break;
                case '\t': builder.append("\\t"); break;
                default:
                    // Example: the character 0x01 becomes a backslash followed by u0001; 0x20 and
                    // above are copied as they are.
                    if(c < 0x20)
                        builder.append(String.format("\\u%04x", (int) c));
                    else
                        builder.append(c);
            }
        }
        return builder.toString();
    }
}
