/*
 * Closed set of seven stateless modes, each exposed as a shared INSTANCE; none overrides equals,
 * so comparisons are by identity, and separately constructed objects would not match INSTANCE.
 */
package com.meldatra.ui.my.common.debuginfo.batchmessage;

public interface BatchMessageMode {

    /**
     * Member classes of an interface are implicitly public and static, so the ones without
     * modifiers are as accessible as TextMode.
     */
    final class FileMode implements BatchMessageMode {
        public static final FileMode INSTANCE = new FileMode();
    }

    final class ImageMode implements BatchMessageMode {
        public static final ImageMode INSTANCE = new ImageMode();
    }

    final class LocationMode implements BatchMessageMode {
        public static final LocationMode INSTANCE = new LocationMode();
    }

    final class MixedMode implements BatchMessageMode {
        public static final MixedMode INSTANCE = new MixedMode();
    }

    public static final class TextMode implements BatchMessageMode {
        public static final TextMode INSTANCE = new TextMode();
    }

    final class VideoMode implements BatchMessageMode {
        public static final VideoMode INSTANCE = new VideoMode();
    }

    final class VoiceMode implements BatchMessageMode {
        public static final VoiceMode INSTANCE = new VoiceMode();
    }
}
