package swinglance;

public class BrowserLauncher {
    public static void openURL(String url) { }
}
