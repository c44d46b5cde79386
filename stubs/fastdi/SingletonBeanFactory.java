/*
 * Stand-in for the fastdi DI library (not served by any registry): makes one instance of a class,
 * which DiContext registers as a ready singleton under the name it was added with.
 */
package fastdi;

public class SingletonBeanFactory {
	private final Class<?> beanClass;
	private Object instance;

	public SingletonBeanFactory(Class<?> beanClass) {
		this.beanClass = beanClass;
	}

	synchronized Object getInstance() {
		if (instance == null) {
			try {
				instance = beanClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Unable to create " + beanClass.getName(), e);
			}
		}
		return instance;
	}
}
