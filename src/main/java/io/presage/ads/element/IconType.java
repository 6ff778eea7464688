/*
 * Ad element variant whose type tag is the string icon.
 */
package io.presage.ads.element;

public class IconType extends AdElement {
    @Override
    public String getType() {
        return "icon";
    }
}
