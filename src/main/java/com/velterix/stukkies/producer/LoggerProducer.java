/*
 * CDI producer that supplies a logger named after the injecting class's package. For example,
 * SocialAuthBean gets the logger com.velterix.stukkies.model.jsf.
 */
package com.velterix.stukkies.producer;

import java.util.logging.Logger;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

public class LoggerProducer {
    @Produces
    public Logger produceLogger(InjectionPoint injectionPoint) {
        return Logger.getLogger(injectionPoint.getMember().getDeclaringClass().getPackage().getName());
    }
}
