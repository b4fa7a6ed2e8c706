// Stand-in for Minecraft's SNBT reader: the text form of an NBT compound, as /data merge takes it.
package standin;

import com.mojang.brigadier.arguments.StringArgumentType;
import java.util.Locale;
import java.util.regex.Pattern;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class Snbt {
    private static final Pattern INTEGER = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+\\.?|[0-9]*\\.[0-9]+)(?:e[-+]?[0-9]+)?",
            Pattern.CASE_INSENSITIVE);

    private final String text;
    private int cursor;

    private Snbt(String text) {
        this.text = text;
    }

    /** Reads one compound that fills the whole text; a malformed one throws IllegalArgumentException. */
    public static CompoundTag parseCompound(String text) {
        Snbt reader = new Snbt(text);
        reader.skipSpace();
        if (!reader.peek('{')) {
            throw reader.error("Expected '{'");
        }
        CompoundTag tag = reader.compound();
        reader.skipSpace();
        if (reader.cursor != text.length()) {
            throw reader.error("Unexpected trailing data");
        }
        return tag;
    }

    private Tag value() {
        skipSpace();
        if (peek('{')) {
            return compound();
        }
        if (peek('[')) {
            // Only the third character is tested here. So [";"] is read as an array and fails with
            // an invalid array type '"'. Minecraft's reader first checks that the second character
            // does not start a quoted string, and reads that text as a list holding the string
            // ";".
            if (cursor + 2 < text.length() && text.charAt(cursor + 2) == ';') {
                return array();
            }
            cursor++;
            return list(0);
        }
        if (peek('"') || peek('\'')) {
            return new StringTag(quoted());
        }
        return typed(bare());
    }

    private CompoundTag compound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipSpace();
        if (!peek('}')) {
            do {
                skipSpace();
                String key = peek('"') || peek('\'') ? quoted() : bare();
                expect(':');
                tag.m_128365_(key, value());
            } while (separator('}'));
        }
        expect('}');
        return tag;
    }

    // A list, or with elementType the elements of an array: each element of the same type, up to ']'.
    private ListTag list(int elementType) {
        ListTag list = new ListTag();
        skipSpace();
        if (!peek(']')) {
            do {
                int start = cursor;
                Tag element = value();
                int type = elementType > 0 ? elementType : list.isEmpty() ? element.getId() : list.getElementType();
                if (element.getId() != type) {
                    cursor = start;
                    throw error("Can't insert a tag of type " + element.getId() + " into a list of type " + type);
                }
                list.add(element);
            } while (separator(']'));
        }
        expect(']');
        return list;
    }

    // [B;…], [I;…] and [L;…]: each element a number of the array's own type.
    private Tag array() {
        char type = Character.toUpperCase(text.charAt(cursor + 1));
        if ("BIL".indexOf(type) < 0) {
            cursor++;
            throw error("Invalid array type '" + type + "'");
        }
        cursor += 3;
        ListTag elements = list(type == 'B' ? 1 : type == 'I' ? 3 : 4);
        if (type == 'B') {
            byte[] values = new byte[elements.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = ((ByteTag) elements.get(i)).value();
            }
            return new ByteArrayTag(values);
        }
        if (type == 'I') {
            return new IntArrayTag(elements.stream().mapToInt(element -> ((IntTag) element).value()).toArray());
        }
        return new LongArrayTag(elements.stream().mapToLong(element -> ((LongTag) element).value()).toArray());
    }

    // A bare token: a number with its type suffix, true/false as a byte, anything else a string.
    private static Tag typed(String token) {
        try {
            String body = token.substring(0, token.length() - 1);
            switch (Character.toLowerCase(token.charAt(token.length() - 1))) {
                case 'b' -> {
                    if (INTEGER.matcher(body).matches()) {
                        return new ByteTag(Byte.parseByte(body));
                    }
                }
                case 's' -> {
                    if (INTEGER.matcher(body).matches()) {
                        return new ShortTag(Short.parseShort(body));
                    }
                }
                case 'l' -> {
                    if (INTEGER.matcher(body).matches()) {
                        return new LongTag(Long.parseLong(body));
                    }
                }
                case 'f' -> {
                    if (DECIMAL.matcher(body).matches()) {
                        return new FloatTag(Float.parseFloat(body));
                    }
                }
                case 'd' -> {
                    if (DECIMAL.matcher(body).matches()) {
                        return new DoubleTag(Double.parseDouble(body));
                    }
                }
                default -> {
                    if (INTEGER.matcher(token).matches()) {
                        return new IntTag(Integer.parseInt(token));
                    }
                    // An unsuffixed token with no dot, such as 1e5 or 0123, still becomes a double
                    // here, because DECIMAL makes the dot optional. Minecraft's reader needs a dot
                    // for an unsuffixed double and keeps such tokens as strings.
                    if (DECIMAL.matcher(token).matches()) {
                        return new DoubleTag(Double.parseDouble(token));
                    }
                }
            }
        } catch (NumberFormatException e) {
            // Out of its type's range: read as a string, as the host does.
        }
        String lower = token.toLowerCase(Locale.ROOT);
        if (lower.equals("true") || lower.equals("false")) {
            return new ByteTag((byte) (lower.equals("true") ? 1 : 0));
        }
        return new StringTag(token);
    }

    private String quoted() {
        char quote = text.charAt(cursor++);
        StringBuilder value = new StringBuilder();
        while (cursor < text.length()) {
            char c = text.charAt(cursor++);
            if (c == quote) {
                return value.toString();
            }
            if (c == '\\') {
                if (cursor >= text.length() || text.charAt(cursor) != quote && text.charAt(cursor) != '\\') {
                    throw error("Invalid escape sequence");
                }
                c = text.charAt(cursor++);
            }
            value.append(c);
        }
        throw error("Unclosed quoted string");
    }

    // An unquoted string, read as a command's word argument reads it.
    private String bare() {
        skipSpace();
        Commands.Parsed word = StringArgumentType.word().parse(text, cursor, null);
        if (word == null) {
            throw error("Expected value");
        }
        cursor = word.end();
        return (String) word.value();
    }

    // After an element: true when a ',' leads to another one; false when the closing character follows.
    private boolean separator(char close) {
        skipSpace();
        if (peek(',')) {
            cursor++;
            return true;
        }
        if (!peek(close)) {
            throw error("Expected ',' or '" + close + "'");
        }
        return false;
    }

    private void expect(char c) {
        skipSpace();
        if (!peek(c)) {
            throw error("Expected '" + c + "'");
        }
        cursor++;
    }

    private boolean peek(char c) {
        return cursor < text.length() && text.charAt(cursor) == c;
    }

    private void skipSpace() {
        while (cursor < text.length() && Character.isWhitespace(text.charAt(cursor))) {
            cursor++;
        }
    }

    private IllegalArgumentException error(String message) {
        // The whole text up to the cursor is shown before the marker, and an
        // IllegalArgumentException is returned. Brigadier's syntax errors instead show at most the
        // last ten characters after "...".
        return new IllegalArgumentException(message + " at position " + cursor + ": "
                + text.substring(0, Math.min(cursor, text.length())) + "<--[HERE]");
    }
}
