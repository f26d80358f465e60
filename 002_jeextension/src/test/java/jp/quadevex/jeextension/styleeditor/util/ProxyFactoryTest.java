/*
 * Builds a subclass proxy of Greeter through ProxyFactory and checks both which loader defines the
 * class and that calls pass through the handler.
 */
package jp.quadevex.jeextension.styleeditor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import javassist.util.proxy.MethodHandler;

import org.junit.Test;

public class ProxyFactoryTest {

    public static class Greeter {
        public String greet(String name) {
            return "hello " + name;
        }
    }

    @Test
    public void proxyClassIsDefinedInTheGivenLoaderAndCallsTheHandler() throws Exception {
        // An empty URLClassLoader still resolves Greeter through its parent but is a distinct
        // loader, so assertSame shows the proxy was defined in this loader.
        ClassLoader loader = new URLClassLoader(new URL[0], getClass().getClassLoader());
        ProxyFactory factory = new ProxyFactory(loader);
        factory.setSuperclass(Greeter.class);
        factory.setHandler(new MethodHandler() {
            public Object invoke(Object self, Method method, Method proceed, Object[] args)
                throws Throwable {
                // Runs the real greet and appends the method name, so greet("you") yields "hello
                // you via greet".
                return proceed.invoke(self, args) + " via " + method.getName();
            }
        });

        Class proxyClass = factory.createClass();
        Greeter greeter = (Greeter) proxyClass.getDeclaredConstructor().newInstance();

        assertSame(loader, proxyClass.getClassLoader());
        assertEquals("hello you via greet", greeter.greet("you"));
    }
}
