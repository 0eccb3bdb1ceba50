package app.channel.list;

import kotlin.jvm.internal.ReflectionFactory;

public class ReflectionHelper {
	public static final ReflectionFactory reflectionFactory;
	
	static {
		// Uses Kotlin's full reflection implementation when it is on the classpath. Otherwise it
		// falls back to the base ReflectionFactory, so the field is never null.
		ReflectionFactory factory;
		try {
			factory = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
		} catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
			factory = null;
		}
		
		if (factory == null) factory = new ReflectionFactory();
		reflectionFactory = factory;
	}

	public static ClassReference kotlinClass(Class type) {
		// Only triggers the static initialization. The result is unused.
		reflectionFactory.getClass();
		return new ClassReference(type);
	}
}
