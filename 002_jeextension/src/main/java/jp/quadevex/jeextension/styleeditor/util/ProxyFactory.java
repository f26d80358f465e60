package jp.quadevex.jeextension.styleeditor.util;

public class ProxyFactory extends javassist.util.proxy.ProxyFactory {

    private ClassLoader fLoader;

    /**
     * No null check is made; a null loader is stored and returned unchanged.
     */
    public ProxyFactory(ClassLoader loader) {
        this.fLoader = loader;
    }

    // Proxy classes are defined in the class loader given to the constructor.
    @Override
    protected ClassLoader getClassLoader0() {
        return fLoader;
    }
}
