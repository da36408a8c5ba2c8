/*
 * CDI producer that builds a flash property keyed by the injected member's name. For example, a
 * field named message reads and writes the flash key "message".
 */
package com.velterix.stukkies.producer;

import com.velterix.stukkies.model.jsf.FlashProperty;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

public class FlashPropertyProducer {
    @Produces
    public <T> FlashProperty<T> produceFlashProperty(InjectionPoint injectionPoint) {
        return new FlashProperty<T>(injectionPoint.getMember().getName());
    }
}
