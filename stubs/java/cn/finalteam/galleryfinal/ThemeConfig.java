// Stand-in for GalleryFinal (not served by any registry): the picker screens' theme, of which only DEFAULT is used.
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    public static final ThemeConfig DEFAULT = new ThemeConfig();
}
