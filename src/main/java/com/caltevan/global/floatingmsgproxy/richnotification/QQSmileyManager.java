/*
 * Replaces bracketed smiley codes in message text with Unicode emoji, then swaps single characters
 * listed in a resource array for emoji from a parallel table. checkSpan is the entry point: it
 * loads that resource array into the shared static codes field, rewrites each '/' and then each
 * '[' position through spanQQSmileyIcon, and finishes with spanEmoji. spanQQSmileyIcon asks
 * isInQQSmiley for a code at the given position, and spanEmoji asks isInEmoji one character at a
 * time. isInEmoji reads codes, so checkSpan must run first.
 */
package com.caltevan.global.floatingmsgproxy.richnotification;

import android.content.Context;

import com.caltevan.global.floatingmsgproxy.R;

public final class QQSmileyManager {

    private QQSmileyManager(Context context) {
        appContext = context;
    }

    public static Context appContext;

    public static final String TAG = "MicroMsg.QQSmileyManager";
    /**
     * Reloaded on every checkSpan call; isInEmoji reads it, so it is null until the first
     * checkSpan call.
     */
    private static String[] codes;

    // Each entry: Chinese smiley code, English smiley code, replacement emoji
    private static String[][] qqSmileys = new String[][]{{"[微笑]", "[Smile]", "\ud83d\ude0a"}, {"[撇嘴]", "[Grimace]", "\ud83d\ude1e"}, {"[色]", "[Drool]", "\ud83d\ude0d"}, {"[发呆]", "[Scowl]", "\ud83d\ude2e"}, {"[得意]", "[CoolGuy]", "\ud83d\ude06"}, {"[流泪]", "[Sob]", "\ud83d\ude02"}, {"[害羞]", "[Shy]", "\ud83d\ude00"}, {"[闭嘴]", "[Silent]", "\ud83d\ude2f"}, {"[睡]", "[Sleep]", "\ud83d\ude36"}, {"[大哭]", "[Cry]", "\ud83d\ude2d"}, {"[尴尬]", "[Awkward]", "\ud83d\ude13"}, {"[发怒]", "[Angry]", "\ud83d\ude20"}, {"[调皮]", "[Tongue]", "\ud83d\ude1b"}, {"[呲牙]", "[Grin]", "\ud83d\ude06"}, {"[惊讶]", "[Surprise]", "\ud83d\ude32"}, {"[难过]", "[Frown]", "\ud83d\ude14"}, {"[酷]", "[Ruthless]", "\ud83d\ude0e"}, {"[冷汗]", "[Blush]", "\ud83d\ude30"}, {"[抓狂]", "[Scream]", "\ud83d\ude08"}, {"[吐]", "[Puke]", "\ud83d\ude25"}, {"[愉快]", "[Joyful]", "\ud83d\ude01"}, {"[白眼]", "[Slight]", "\ud83d\ude28"}, {"[傲慢]", "[Smug]", "\ud83d\ude24"}, {"[饥饿]", "[Hungry]", "\ud83d\ude27"}, {"[困]", "[Drowsy]", "\ud83d\ude29"}, {"[惊恐]", "[Panic]", "\ud83d\ude31"}, {"[流汗]", "[Sweat]", "\ud83d\ude05"}, {"[憨笑]", "[Laugh]", "\ud83d\ude04"}, {"[悠闲]", "[Commando]", "\ud83d\ude0c"}, {"[疑问]", "[Shocked]", "\ud83d\ude15"}, {"[嘘]", "[Shhh]", "\ud83d\ude36"}, {"[晕]", "[Dizzy]", "\ud83d\ude35"}, {"[衰]", "[Toasted]", "\ud83d\ude33"}, {"[骷髅]", "[Skull]", "\ud83d\udc7d"}, {"[糗大了]", "[Shame]", "\ud83d\ude16"}, {"[坏笑]", "[Trick]", "\ud83d\ude09"}, {"[哈欠]", "[Yawn]", "\ud83d\ude2a"}, {"[委屈]", "[Shrunken]", "\ud83d\ude23"}, {"[快哭了]", "[TearingUp]", "\ud83d\ude22"}, {"[阴险]", "[Sly]", "\ud83d\ude2c"}, {"[亲亲]", "[Kiss]", "\ud83d\ude17"}, {"[吓]", "[Wrath]", "\ud83d\ude26"}, {"[可怜]", "[Whimper]", "\ud83d\ude21"}, {"[拳头]", "[Fist]", "\u270a"}, {"[飞吻]", "[Blowkiss]", "\ud83d\ude18"}, {"[心碎]", "[BrokenHeart]", "\ud83d\udc94"}, {"[NO]", "[Nuh-uh]", "\u261d"}, {"[OK]", "[OK]", "\ud83d\udc4c"}, {"[强]", "[ThumbsUp]", "\ud83d\udc4d"}, {"[闪电]", "[Lightning]", "\u26a1"}, {"[弱]", "[ThumbsDown]", "\ud83d\udc4e"}, {"[足球]", "[Soccer]", "\u26bd "}, {"[西瓜]", "[Watermelon]", "\ud83c\udf49"}, {"[啤酒]", "[Beer]", "\ud83c\udf7a"}, {"[篮球]", "[Basketball]", "\ud83c\udfc0"}, {"[月亮]", "[Moon]", "\ud83c\udf19"}, {"[蛋糕]", "[Cake]", "\ud83c\udf82"}, {"[嘴唇]", "[Lips]", "\ud83d\udc44"}, {"[太阳]", "[Sun]", "\u2600"}, {"[礼物]", "[Gift]", "\ud83c\udf81"}, {"[猪头]", "[Pig]", "\ud83d\udc37"}, {"[玫瑰]", "[Rose]", "\ud83c\udf39"}, {"[胜利]", "[Peace]", "\u270c"}, {"[爱心]", "[Heart]", "\u2764"}, {"[咖啡]", "[Coffee]", "\u2615"}, {"[饭]", "[Rice]", "\ud83c\udf5a"}, {"[炸弹]", "[Bomb]", "\ud83d\udca3"}, {"[瓢虫]", "[Ladybug]", "\ud83d\udc1e"}};
    /**
     * Row j is the emoji for codes[j], so the rows must stay in the same order as the resource
     * array, and codes may not match past row 19.
     */
    private static String[][] emojiUnicode = new String[][]{{"\ud83d\ude06"}, {"\ud83d\ude37"}, {"\ud83d\ude02"}, {"\ud83d\ude1d"}, {"\ud83d\ude32"}, {"\ud83d\ude33"}, {"\ud83d\ude31"}, {"\ud83d\ude14"}, {"\ud83d\ude09"}, {"\ud83d\ude0c"}, {"\ud83d\ude12"}, {"\ud83d\udc7f"}, {"\ud83d\udc7b"}, {"\ud83d\udc9d"}, {"\ud83d\ude4f"}, {"\ud83d\udcaa"}, {"\ud83d\udcb0"}, {"\ud83c\udf82"}, {"\ud83c\udf89"}, {"\ud83c\udf81"}};

    /**
     * Holds one match: pre is the code exactly as matched, text is its emoji, pos is the table
     * row.
     */
    static class QQSmileyData {
        public String pre;
        public String text;
        public int pos;
    }

    static class EmojiSmileyData {
        public String pre;
        public String text;
        public int pos;
    }

    /**
     * Checks the rows in order, trying the Chinese code before the English one, so the first row
     * whose code prefixes check wins. Returns null when no row matches. pos is rewritten on every
     * pass and is only meaningful on a match.
     */
    public static QQSmileyData isInQQSmiley(String check) {
        int len = qqSmileys.length;
        QQSmileyData smileyData = new QQSmileyData();
        for (int j = 0; j < len; j++) {
            smileyData.pos = j;
            if (check.startsWith(qqSmileys[j][0])) {
                smileyData.text = qqSmileys[j][2];
                smileyData.pre = qqSmileys[j][0];
                return smileyData;
            } else if (check.startsWith(qqSmileys[j][1])) {
                smileyData.text = qqSmileys[j][2];
                smileyData.pre = qqSmileys[j][1];
                return smileyData;
            }
        }
        return null;
    }

    /**
     * Needs an exact whole-string match against codes, not a prefix match. Returns null when
     * nothing matches.
     */
    public static EmojiSmileyData isInEmoji(Context context, String check) {
        int len = codes.length;
        EmojiSmileyData emojiData = new EmojiSmileyData();
        for (int j = 0; j < len; j++) {
            emojiData.pos = j;
            if (codes[j].equals(check)) {
                emojiData.text = emojiUnicode[j][0];
                emojiData.pre = codes[j];
                return emojiData;
            }
        }
        return null;
    }

    // Replaces smiley codes starting at '/' and then at '[' with emoji, then maps single-character emoji codes
    public static String checkSpan(Context ctx, String input, int sizeInPx) {
        // Loaded before the empty check, so codes is set even when the call returns null.
        codes = ctx.getResources().getStringArray(R.array.merge_smiley_code_emoji);
        if ((input == null) || (input.length() == 0)) {
            return null;
        }
        String text = input;
        // Starting at -1 makes the first indexOf search from index 0.
        int pos = -1;
        while (true) {
            pos = text.indexOf('/', pos + 1);
            if (pos == -1) {
                while (true) {
                    // pos is -1 here, so the '[' scan starts again from index 0 on the rewritten
                    // text.
                    pos = text.indexOf('[', pos + 1);
                    if (pos == -1) {
                        return spanEmoji(ctx, text);
                    }
                    // A '[' in the last position cannot begin any code, so it is left alone.
                    if (pos < text.length() - 1) {
                        // After a replacement, the scan carries on from pos + 1, which falls
                        // inside the inserted emoji. For example, "hi[Smile]!" becomes "hi😊!".
                        text = spanQQSmileyIcon(pos, text, sizeInPx);
                    }
                }
            } else {
                if (pos < text.length() - 1) {
                    text = spanQQSmileyIcon(pos, text, sizeInPx);
                }
            }
        }
    }

    private static String spanQQSmileyIcon(int position, String input, int sizeInPx) {
        String tail = input.substring(position);
        QQSmileyData smileyData = isInQQSmiley(tail);
        // Without a match, the input itself is returned unchanged.
        String result = input;
        if (smileyData != null) {
            // Keeps the text before the code and appends the emoji. In the "hi[Smile]!" example,
            // position 2 keeps "hi".
            result = input.substring(0, position) + smileyData.text;
            // Skips the matched code by its own length. In the example this is 2 + 7 = 9, which
            // leaves "!".
            result = result + input.substring(smileyData.pre.length() + position);

        }
        return result;
    }

    private static String spanEmoji(Context context, String str) {
        String result = "";
        for (int i = 0; i < str.length(); ) {
            // Looks up one UTF-16 unit at a time, so each half of a surrogate pair is looked up,
            // and copied, on its own.
            EmojiSmileyData emojiData = isInEmoji(context, str.substring(i, i + 1));
            if (emojiData != null) {
                result = result + emojiData.text;
            } else {
                result = result + str.substring(i, i + 1);
            }
            i++;
        }
        return result;
    }

}
