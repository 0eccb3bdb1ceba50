package app.channel.list;

public class ReflectionHelper {
	public static final KReflectionFactory reflectionFactory;
	
	static {
		// Uses Kotlin's full reflection implementation when it is on the classpath. Otherwise it
		// falls back to the base KReflectionFactory, so the field is never null.
		KReflectionFactory factory;
		try {
			factory = (KReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
		} catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
			factory = null;
		}
		
		if (factory == null) factory = new KReflectionFactory();
		reflectionFactory = factory;
	}

	public static KClassRef kotlinClass(Class type) {
		// Only triggers the static initialization. The result is unused.
		reflectionFactory.getClass();
		return new KClassRef(type);
	}
}
