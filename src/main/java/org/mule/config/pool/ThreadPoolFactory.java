package org.mule.config.pool;

import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.concurrent.ThreadPoolExecutor;

import org.mule.api.MuleContext;
import org.mule.api.MuleRuntimeException;
import org.mule.api.config.ThreadingProfile;
import org.mule.api.context.MuleContextAware;
import org.mule.config.PreferredObjectSelector;
import org.mule.config.i18n.MessageFactory;

/**
 * Stands in for mule-core 3.2.1's class of the same name, which it shadows on the classpath. Mule's
 * own newInstance() looks the implementation up through javax.imageio.spi.ServiceRegistry, which
 * Java 9 and later refuse for classes that are not ImageIO SPIs, so Mule could not start. This one
 * finds it through java.util.ServiceLoader, from the same META-INF/services entry of mule-core.
 */
public abstract class ThreadPoolFactory implements MuleContextAware {

    protected MuleContext muleContext;

    public static ThreadPoolFactory newInstance() {
        Iterator<ThreadPoolFactory> providers = ServiceLoader.load(ThreadPoolFactory.class).iterator();
        ThreadPoolFactory factory = new PreferredObjectSelector<ThreadPoolFactory>().select(providers);
        if (factory == null) {
            throw new MuleRuntimeException(MessageFactory.createStaticMessage(
                    "Couldn't find config via SPI mechanism. Corrupted Mule core jar?"));
        }
        return factory;
    }

    public void setMuleContext(MuleContext context) {
        this.muleContext = context;
    }

    public abstract ThreadPoolExecutor createPool(String name, ThreadingProfile tp);
}
