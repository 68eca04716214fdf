package free.videotomp3.videoconverter;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
