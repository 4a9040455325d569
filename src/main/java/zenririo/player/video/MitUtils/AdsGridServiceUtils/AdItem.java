/*
 * Plain holder for one listed app (display name, package name and icon URL), filled from the ads
 * JSON by AdsLoader. Fields start as empty strings, not null.
 */
package zenririo.player.video.MitUtils.AdsGridServiceUtils;

public class AdItem {

    String name = "";
    String packageName = "";
    String icon = "";

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
