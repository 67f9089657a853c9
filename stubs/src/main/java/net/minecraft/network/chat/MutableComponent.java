// Stand-in for Minecraft's chat text being built.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;

/**
 * Holds only a literal string, while Minecraft's MutableComponent can also hold translatable and
 * other contents; getString appends each sibling's text in order.
 */
public class MutableComponent implements Component {
    private final List<Component> siblings = new ArrayList<>();
    private final String text;
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return withStyle(style -> style.withColor(format));
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public String getString() {
        return text + siblings.stream().map(Component::getString).collect(Collectors.joining());
    }

    public Style getStyle() {
        return style;
    }

    public List<Component> getSiblings() {
        return siblings;
    }
}
