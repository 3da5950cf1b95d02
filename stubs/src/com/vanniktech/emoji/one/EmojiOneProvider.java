// Stand-in for com.vanniktech.emoji.one.EmojiOneProvider (artifact com.vanniktech:emoji-one, not served for
// AndroidX): an EmojiProvider that hands on to the served GoogleEmojiProvider (emoji-google 0.7.0).
package com.vanniktech.emoji.one;

import androidx.annotation.NonNull;

import com.vanniktech.emoji.EmojiProvider;
import com.vanniktech.emoji.emoji.EmojiCategory;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

public final class EmojiOneProvider implements EmojiProvider {

    private final GoogleEmojiProvider provider = new GoogleEmojiProvider();

    @Override
    @NonNull
    public EmojiCategory[] getCategories() {
        return provider.getCategories();
    }
}
