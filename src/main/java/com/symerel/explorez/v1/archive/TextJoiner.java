package com.symerel.explorez.v1.archive;

public class TextJoiner {

    /**
     * Combines text chunks into single text, each chunk followed by a blank line
     * @param paragraphs chunks of text to join
     * @return chunks of joined text
     */
    public static String join(CharSequence[] paragraphs) {
        StringBuilder sb = new StringBuilder();

        // Every chunk, including the last, is followed by a blank line. For example, {"a","b"}
        // gives "a\n\nb\n\n".
        for (CharSequence cs : paragraphs) {
            sb.append(cs + "\n\n");
        }
        return sb.toString();
    }
}
