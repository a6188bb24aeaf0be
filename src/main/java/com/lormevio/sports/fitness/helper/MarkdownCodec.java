/*
 * Converts between a line-based Markdown subset and lists of ItemWrapper. parse turns each
 * non-blank line into one item: a '#' heading, a '##' subheading, an image of the form
 * '![...](...)' with a path and a quoted WxH size, or plain text. toMarkdown writes the items
 * back, each followed by a blank line. Text items have wrapper type 0 and an Option whose code is
 * 0 for a heading, 1 for a subheading and 2 for text. Images have type 1 and an ItemInfo that
 * stores width as index and height as level.
 */
package com.lormevio.sports.fitness.helper;

import com.lormevio.sports.fitness.data.ItemWrapper;
import com.lormevio.sports.fitness.data.ItemWrapper.ItemInfo;
import com.lormevio.sports.fitness.data.ItemWrapper.Option;

import java.util.ArrayList;
import java.util.List;

public class MarkdownCodec {
    public static final String HEADING_PREFIX = "#";
    public static final String SUBHEADING_PREFIX = "##";

    public static List<ItemWrapper> parse(String markdown) {
        List<ItemWrapper> result = new ArrayList<>();
        // Each line is trimmed below, so a trailing '\r' from CRLF input is dropped and
        // whitespace-only lines are skipped.
        String[] paragraphs = markdown.split("\n");

        int index = 0;
        while (index < paragraphs.length) {
            String paragraph = paragraphs[index].trim();
            if (!paragraph.equals("")) {
                // isHeading rejects '##', so those lines reach the subheading branch. A lone '#'
                // fails both tests and becomes text.
                if (isHeading(paragraph)) {//标题
                    // The label keeps everything after '#', including a separating space: '# Run'
                    // gives ' Run'.
                    String label = paragraph.substring(1);
                    Option option = new Option(0, label);
                    result.add(new ItemWrapper(0, option));
                } else if (isSubHeading(paragraph)) {//子标题
                    // A line like '###x' also lands here, with the label '#x'.
                    String label = paragraph.substring(2);
                    Option option = new Option(1, label);
                    result.add(new ItemWrapper(0, option));
                } else if (isImage(paragraph)) {//image
                    // This expects the layout toMarkdownImage writes: a path before the first
                    // quote, then two quoted values. Other layouts can make the substring calls
                    // below throw.
                    int begin = paragraph.indexOf('(', 0);
                    int end = paragraph.indexOf('"', begin);
                    // For '( a.png "t" "640x480" )' the path is 'a.png', the trimmed text between
                    // '(' and the first quote.
                    String path = paragraph.substring(begin + 1, end).trim();

                    // the size is the second quoted value
                    end = paragraph.indexOf('"', end + 1);
                    end = paragraph.indexOf('"', end + 1);
                    begin = end + 1;
                    end = paragraph.indexOf('"', begin);

                    // In the same example, the quotes around 't' are skipped and the size is
                    // '640x480'.
                    String size = paragraph.substring(begin, end).trim();
                    ItemInfo itemInfo = new ItemInfo(path, 0, 0);

                    // '640x480' splits into 640 and 480. Any other shape keeps 0×0, and
                    // non-numeric parts make parseInt throw NumberFormatException.
                    String[] array = size.split("x");
                    if (array.length == 2) {
                        String width = array[0];
                        String height = array[1];

                        if (width != null && !width.equals("") && height != null && !height.equals("")) {
                            int imageWidth = Integer.parseInt(width);
                            int imageHeight = Integer.parseInt(height);

                            itemInfo.setIndex(imageWidth);
                            itemInfo.setLevel(imageHeight);
                        }
                    }

                    result.add(new ItemWrapper(1, itemInfo));
                } else {//文字
                    Option option = new Option(2, paragraph);
                    result.add(new ItemWrapper(0, option));
                }
            }

            index++;
        }

        return result;
    }

    /**
     * Needs at least two characters: '#' followed by anything except a second '#'.
     */
    public static boolean isHeading(String line) {
        char[] chars = line.toCharArray();

        if (chars.length < 2) {
            return false;
        }

        return chars[0] == '#' && chars[1] != '#';
    }

    public static boolean isSubHeading(String line) {
        char[] chars = line.toCharArray();

        if (chars.length < 2) {
            return false;
        }

        return chars[0] == '#' && chars[1] == '#';
    }

    /**
     * Accepts lines that start with '![', contain '](' and have a ')' after it. The shortest match
     * is '![]()', which has five characters.
     */
    public static boolean isImage(String line) {
        char[] chars = line.toCharArray();

        if (chars.length < 5) {
            return false;
        }

        if (chars[0] != '!') {
            return false;
        }

        if (chars[1] != '[') {
            return false;
        }

        int index = 2;
        boolean start = false;
        // start turns true at the ']' of the first '](' pair. From the next index on, the first
        // ')' ends the scan with true.
        while (index < chars.length) {
            if (!start) {
                if (index + 1 < chars.length) {
                    if (chars[index] == ']' && chars[index + 1] == '(') {
                        start = true;
                    }
                }
            } else {
                if (chars[index] == ')') {
                    return true;
                }
            }

            index++;
        }

        return false;
    }

    public static String toMarkdown(List<ItemWrapper> content) {
        StringBuilder stringBuilder = new StringBuilder();
        for (ItemWrapper itemWrapper : content) {
            // Only types 1 and 0 are written; items of any other type are dropped.
            switch (itemWrapper.getType()) {
                case 1:
                    stringBuilder.append(toMarkdownImage(itemWrapper));
                    stringBuilder.append("\n\n");
                    break;
                case 0:
                    stringBuilder.append(toMarkdownText(itemWrapper));
                    stringBuilder.append("\n\n");
                    break;
            }
        }

        return stringBuilder.toString();
    }

    public static String toMarkdownText(ItemWrapper itemWrapper) {
        String result = "";
        Option option = itemWrapper.getOption();
        switch (option.getCode()) {
            case 2:
                // Text is written with a leading space, which parse removes by trimming. Any other
                // code gives an empty string, so that item becomes only a blank line.
                result = " " + option.getLabel();
                break;
            case 0:
                // A label parsed as ' Run' is written back as '#  Run', so the leading space is
                // kept on a round trip.
                result = HEADING_PREFIX + " " + option.getLabel();
                break;
            case 1:
                result = SUBHEADING_PREFIX + " " + option.getLabel();
                break;
            default:
                break;
        }

        return result;
    }


    public static String toMarkdownImage(ItemWrapper itemWrapper) {
        ItemInfo itemInfo = itemWrapper.getItemInfo();
        String text = " " + itemInfo.getName() + " ";
        String size = " \"" + itemInfo.getIndex() + "x" + itemInfo.getLevel() + "\" ";
        // The title and label are built from the current millis plus a random 0–999. parse reads
        // neither of them; only the path and the size are used.
        String title = " \"" + System.currentTimeMillis() + ((int) (Math.random() * 1000)) + "\" ";
        String label = System.currentTimeMillis() + " " + ((int) (Math.random() * 1000));

        // Produces '![label]( path  "title"  "WxH"  ) ', in the order parse expects: the path,
        // then the title's quote pair, then the size's quote pair.
        return "![" + label + "]( " + text + title + size + " ) ";
    }
}
