/*
 * Typed handle on one JSF flash entry, bound to the flash of the request that is current at
 * construction. Values are visible at once and kept for the next request.
 */
package com.velterix.stukkies.model.jsf;

import javax.faces.context.FacesContext;
import javax.faces.context.Flash;

public class FlashProperty<T> {
    private final Flash flash;
    private final String key;

    public FlashProperty(String key) {
        this.flash = FacesContext.getCurrentInstance().getExternalContext().getFlash();
        this.key = key;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        return (T) flash.get(key);
    }

    public void set(T value) {
        flash.putNow(key, value);
        // Without keep, the value put now would not survive into the following request.
        flash.keep(key);
    }

    public boolean isSet() {
        return flash.get(key) != null;
    }
}
