/*
 * Stand-in for the fastdi DI library (not served by any registry). A small facade that hands the work on
 * to Spring's annotation context: it scans the project's @Named classes (packages tv.tz and tv.tzf),
 * honours @Singleton and @Scope("prototype") (an unscoped class is a prototype, as in JSR-330), @Inject,
 * @Value("${...}") from the ValueInjector's properties and @PostConstruct, and gets beans by canonical class
 * name or by @Named value. Where an injection point has several candidates, the bean whose class is the
 * declared type wins, else the only singleton among them; a list with no bean to fill it is injected empty.
 */
package fastdi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.beans.TypeConverter;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

import org.springframework.beans.factory.config.DependencyDescriptor;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.AnnotationScopeMetadataResolver;
import org.springframework.context.annotation.Jsr330ScopeMetadataResolver;
import org.springframework.context.annotation.ScopeMetadata;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.util.ClassUtils;

public class DiContext {
	static final String[] PACKAGES = { "tv.tz", "tv.tzf" };

	private final Map<String, SingletonBeanFactory> factories = new LinkedHashMap<String, SingletonBeanFactory>();
	private final AnnotationConfigApplicationContext context;

	public DiContext(ValueInjector valueInjector) {
		this.context = new AnnotationConfigApplicationContext(new ExactTypeBeanFactory());
		context.setScopeMetadataResolver(DiContext::resolveScope);
		context.getEnvironment().getPropertySources()
				.addFirst(new PropertiesPropertySource("fastdi", valueInjector.getProperties()));
		PropertySourcesPlaceholderConfigurer placeholders = new PropertySourcesPlaceholderConfigurer();
		placeholders.setEnvironment(context.getEnvironment());
		context.addBeanFactoryPostProcessor(placeholders);
	}

	/** Spring's @Scope first, then javax.inject's @Singleton; anything else is a prototype. */
	private static ScopeMetadata resolveScope(org.springframework.beans.factory.config.BeanDefinition definition) {
		if (definition instanceof AnnotatedBeanDefinition) {
			AnnotationMetadata metadata = ((AnnotatedBeanDefinition) definition).getMetadata();
			if (metadata.hasAnnotation(org.springframework.context.annotation.Scope.class.getName())) {
				return new AnnotationScopeMetadataResolver().resolveScopeMetadata(definition);
			}
		}
		return new Jsr330ScopeMetadataResolver().resolveScopeMetadata(definition);
	}

	public void addFactory(String name, SingletonBeanFactory factory) {
		factories.put(name, factory);
	}

	/** Creates the context: the hand-added singletons first, then every scanned class; singletons are made eagerly. */
	public void prePopulate() {
		for (Map.Entry<String, SingletonBeanFactory> entry : factories.entrySet()) {
			if (!context.getBeanFactory().containsSingleton(entry.getKey())) {
				context.getBeanFactory().registerSingleton(entry.getKey(), entry.getValue().getInstance());
			}
		}
		context.scan(PACKAGES);
		context.refresh();
	}

	public Object getBean(String name) {
		if (factories.containsKey(name)) {
			return factories.get(name).getInstance();
		}
		if (context.containsBean(name)) {
			return context.getBean(name);
		}
		Class<?> type = ClassUtils.resolveClassName(name, DiContext.class.getClassLoader());
		String[] names = context.getBeanNamesForType(type);
		for (String candidate : names) {
			if (context.getType(candidate) == type) {
				return context.getBean(candidate);
			}
		}
		return context.getBean(type);
	}

	/** Where several beans fit an injection point, the one whose class is exactly the declared type wins. */
	public static class ExactTypeBeanFactory extends DefaultListableBeanFactory {
		public ExactTypeBeanFactory() {
			setAllowCircularReferences(true);
		}

		@Override
		protected String determineAutowireCandidate(Map<String, Object> candidates, DependencyDescriptor descriptor) {
			Class<?> declared = descriptor.getDependencyType();
			String singleton = null;
			int singletons = 0;
			for (Map.Entry<String, Object> entry : candidates.entrySet()) {
				Class<?> type = getType(entry.getKey());
				if (type == declared) {
					return entry.getKey();
				}
				if (isSingleton(entry.getKey())) {
					singleton = entry.getKey();
					singletons++;
				}
			}
			// else a single singleton wins over prototypes
			return singletons == 1 ? singleton : super.determineAutowireCandidate(candidates, descriptor);
		}

		/** A list or collection with no bean to fill it is injected empty. */
		@Override
		public Object doResolveDependency(DependencyDescriptor descriptor, String beanName, Set<String> autowiredBeanNames,
				TypeConverter typeConverter) throws BeansException {
			try {
				return super.doResolveDependency(descriptor, beanName, autowiredBeanNames, typeConverter);
			} catch (NoSuchBeanDefinitionException e) {
				if (Collection.class.isAssignableFrom(descriptor.getDependencyType())) {
					return new ArrayList<Object>();
				}
				throw e;
			}
		}
	}
}
