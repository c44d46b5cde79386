package tv.tz.client.anthology;

import fastdi.DiContext;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.beans.factory.config.DependencyDescriptor;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ContextAnnotationAutowireCandidateResolver;
import org.springframework.context.annotation.Jsr330ScopeMetadataResolver;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

import tv.tz.catalog.AbstractUpdateDB;
import tv.tz.catalog.LocaleId;
import tv.tz.catalog.content.model.ContentTypeEnum;
import tv.tz.catalog.persistent.anthology.AnthologyTypeFactory;
import tv.tz.catalog.persistent.anthology.DBTypeModelLoader;
import tv.tz.client.ClientContentFilter;
import tv.tz.client.anthology.data.ItemDaoImpl;
import tv.tz.client.anthology.data.ItemPropertyDaoImpl;
import tv.tz.client.anthology.data.ItemPropertyLocaleDaoImpl;
import tv.tz.client.anthology.data.RelationshipDaoImpl;
import tv.tz.client.anthology.data.RelationshipPropertyDaoImpl;
import tv.tz.client.anthology.data.RelationshipPropertyLocaleDaoImpl;
import tv.tz.client.anthology.type.ItemPropertyTypeDaoImpl;
import tv.tz.client.anthology.type.ItemPropertyTypeGroupDaoImpl;
import tv.tz.client.anthology.type.ItemTypeDaoImpl;
import tv.tz.client.anthology.type.RelationshipPropertyTypeDaoImpl;
import tv.tz.client.anthology.type.RelationshipTypeConstraintDaoImpl;
import tv.tz.client.anthology.type.RelationshipTypeDaoImpl;
import tv.tz.client.downloads.DownloadsController;
import tv.tz.client.event.AbstractEventDispatcher;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.lucene.ClientLuceneIndexer;
import tv.tz.client.model.DownloadInfo;
import tv.tz.client.model.DownloadsModel;
import tv.tz.client.modelstorage.RatingStorage;
import tv.tz.client.persistance.rating.ContentRatingDaoImpl;
import tv.tz.client.search.ClientSearchService;
import tv.tz.torrent.common.ITorrent;
import tv.tz.util.AplicationContextHolder;
import tv.tzf.anthology.IAnthologySyncManager;
import tv.tzf.anthology.common.AnthologyCommandPack;
import tv.tzf.anthology.common.AnthologyTypeModelLoader;
import tv.tzf.anthology.common.RelationshipTypeEnum;
import tv.tzf.anthology.common.enums.ItemPropertyTypeEnum;
import tv.tzf.anthology.common.enums.ItemTypeEnum;
import tv.tzf.anthology.common.enums.RelationshipPropertyTypeEnum;
import tv.tzf.anthology.common.lucene.SubscriptionLuceneIndexer;
import tv.tzf.anthology.common.subscriptions.SubscriptionBuilder;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.data.ItemProperty;
import tv.tzf.anthology.data.Relationship;
import tv.tzf.anthology.dto.DtoItem;
import tv.tzf.anthology.dto.client.DtoAnthologyPack;
import tv.tzf.anthology.dto.DtoItemProperty;
import tv.tzf.anthology.dto.DtoItemWithRelations;
import tv.tzf.anthology.dto.DtoRelationship;
import tv.tzf.anthology.event.BaseAnthologyEventDispatcher;
import tv.tzf.anthology.merge.AnthologyMergeLogic;
import tv.tzf.anthology.model.ItemModel;
import tv.tzf.anthology.model.RelationshipModel;
import tv.tzf.anthology.model.TypeModel;
import tv.tzf.anthology.validation.AnthologyCommandValidator;
import tv.tzf.anthology.validation.ItemDictinaryValidator;
import tv.tzf.anthology.validation.ItemValidator;
import tv.tzf.anthology.validation.RelationshipValidator;

/**
 * Test wiring as Main.initAppContext does it: an HSQLDB data source and its
 * DataSourceTransactionManager registered by hand, AplicationContextHolder as a bean (its
 * PostConstruct publishes the context to the TransactionAspect and the enums), then the given
 * bean classes. The database is built by the project's AbstractUpdateDB from the real
 * patch_db_N.sql scripts of the db.path.folder classpath folder.
 */
public final class AnthologyTestContext {

	/**
	 * The anthology beans of the client, as the program wires them for jobs 1-3, 5 and 9-11.
	 * ItemPropertyValidator is left out: its AnthologyModel field fits both ClientAnthologyModel and
	 * MiniAnthologyModel, so no context holding both can create it (it validates nothing).
	 */
	static final Class<?>[] CLIENT_BEANS = { TypeModel.class, AnthologyTypeFactory.class, DBTypeModelLoader.class,
			ItemTypeDaoImpl.class, ItemPropertyTypeDaoImpl.class, RelationshipTypeDaoImpl.class,
			RelationshipPropertyTypeDaoImpl.class, ItemPropertyTypeGroupDaoImpl.class,
			RelationshipTypeConstraintDaoImpl.class,
			ItemDaoImpl.class, ItemPropertyDaoImpl.class, ItemPropertyLocaleDaoImpl.class, RelationshipDaoImpl.class,
			RelationshipPropertyDaoImpl.class, RelationshipPropertyLocaleDaoImpl.class,
			ClientAnthologyEntityFactory.class, ClientDBAnthologyModelManager.class,
			BaseAnthologyEventDispatcher.class, ItemModel.class, RelationshipModel.class, AnthologyMergeLogic.class,
			ClientAnthologyModel.class, MiniAnthologyModel.class, MiniRelationshipModel.class, ClientAnthologyFactory.class,
			AnthologyCommandValidator.class, ItemValidator.class, ItemDictinaryValidator.class,
			RelationshipValidator.class, ClientAnthologySyncManager.class,
			SubscriptionBuilder.class, SubscriptionLuceneIndexer.class, ClientLuceneIndexer.class, ClientSearchService.class,
			RatingStorage.class, ContentRatingDaoImpl.class,
			DownloadsModel.class, DownloadsController.class, EventDispatcher.class, ClientContentFilter.class };

	private AnthologyTestContext() {
	}

	/** An in-memory database named name, patched on first use; later calls reuse its data. */
	static BasicDataSource database(String name) throws Exception {
		BasicDataSource ds = new BasicDataSource();
		ds.setDriverClassName("org.hsqldb.jdbc.JDBCDriver");
		ds.setUrl("jdbc:hsqldb:mem:" + name);
		ds.setUsername("SA");
		ds.setPassword("");
		try (Connection c = ds.getConnection()) {
			boolean fresh;
			try (var rs = c.createStatement().executeQuery(
					"select count(1) from information_schema.system_tables where table_name = 'PROPERTIES'")) {
				rs.next();
				fresh = rs.getLong(1) == 0;
			}
			if (fresh) {
				new Patcher(ds).processUpdate();
			}
		}
		return ds;
	}

	/**
	 * Scopes and candidate choice follow fastdi (@Singleton, otherwise prototype; where several
	 * beans fit, the one of exactly the declared type wins). The client classes inject far more than
	 * the anthology jobs use; an injection point that no registered bean can satisfy gets a lazy
	 * proxy, which fails only if the test path really calls it.
	 */
	static AnnotationConfigApplicationContext context(DataSource ds, Class<?>... beans) {
		DefaultListableBeanFactory bf = lazyProxyBeanFactory();
		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(bf);
		ctx.setScopeMetadataResolver(new Jsr330ScopeMetadataResolver());
		bf.registerSingleton("dataSource", ds);
		bf.registerSingleton("transactionManager", new DataSourceTransactionManager(ds));
		ctx.register(AplicationContextHolder.class);
		ctx.register(beans);
		ctx.refresh();
		forgetEnumTypes();
		return ctx;
	}

	/**
	 * A bean factory as the program's (where several beans fit, the one of exactly the declared type
	 * wins) that gives an injection point no registered bean satisfies a lazy proxy, which fails only
	 * if the test path really calls it.
	 */
	public static DefaultListableBeanFactory lazyProxyBeanFactory() {
		DefaultListableBeanFactory bf = new DiContext.ExactTypeBeanFactory();
		bf.setAutowireCandidateResolver(new ContextAnnotationAutowireCandidateResolver() {
			@Override
			public Object getLazyResolutionProxyIfNecessary(DependencyDescriptor descriptor, String beanName) {
				Class<?> type = descriptor.getDependencyType();
				if (!Collection.class.isAssignableFrom(type) && !Map.class.isAssignableFrom(type)
						&& bf.getBeanNamesForType(type, true, false).length == 0) {
					return buildLazyResolutionProxy(descriptor, beanName);
				}
				return super.getLazyResolutionProxyIfNecessary(descriptor, beanName);
			}
		});
		return bf;
	}

	/**
	 * The type enums keep the TypeModel and the types they resolved in static fields, for one
	 * program run; each new context starts them afresh so they resolve against its own TypeModel.
	 */
	public static void forgetEnumTypes() {
		for (Class<? extends Enum<?>> e : List.of(ItemTypeEnum.class, ItemPropertyTypeEnum.class,
				RelationshipTypeEnum.class, RelationshipPropertyTypeEnum.class)) {
			try {
				Field typeModel = e.getDeclaredField("typeModel");
				typeModel.setAccessible(true);
				typeModel.set(null, null);
				Field type = e.getDeclaredField("type");
				type.setAccessible(true);
				for (Enum<?> constant : e.getEnumConstants()) {
					type.set(constant, null);
				}
			} catch (ReflectiveOperationException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}

	/**
	 * The start-up of Controller.run: type model, stored anthology data, the downloads (given by
	 * the test, where DownloadsController.init reads them), then the catalog index as
	 * ClientMemoryStorage.init builds it and the subscription index as SubscriptionCatalogController.init does.
	 * More beans, for the job under test, join the same context.
	 */
	static AnnotationConfigApplicationContext start(String db, List<Long> downloadedShares, Class<?>... more) throws Exception {
		Class<?>[] beans = java.util.Arrays.copyOf(CLIENT_BEANS, CLIENT_BEANS.length + more.length);
		System.arraycopy(more, 0, beans, CLIENT_BEANS.length, more.length);
		AnnotationConfigApplicationContext ctx = context(database(db), beans);
		ctx.getBean(AnthologyTypeModelLoader.class).load(ctx.getBean(TypeModel.class));
		ctx.getBean(ClientDBAnthologyModelManager.class).load();
		DownloadsModel downloads = ctx.getBean(DownloadsModel.class);
		long id = 1;
		for (Long shareId : downloadedShares) {
			DownloadInfo info = new DownloadInfo();
			info.setId(id++);
			info.setShareId(shareId);
			downloads.addDownloadInfo(info);
		}
		ClientLuceneIndexer indexer = ctx.getBean(ClientLuceneIndexer.class);
		indexer.init();
		indexer.indexAllContent();
		SubscriptionLuceneIndexer subscriptionIndexer = ctx.getBean(SubscriptionLuceneIndexer.class);
		subscriptionIndexer.init();
		subscriptionIndexer.indexAllSubscriptions();
		return ctx;
	}

	/**
	 * Closes the context and its connection pool (the in-memory database stays for the next start)
	 * and stops the worker thread of the event dispatcher, which has no stop of its own.
	 */
	static void stop(AnnotationConfigApplicationContext ctx) throws Exception {
		EventDispatcher dispatcher = ctx.getBean(EventDispatcher.class);
		BasicDataSource ds = ctx.getBean(BasicDataSource.class);
		ctx.close();
		ds.close();
		Field executor = AbstractEventDispatcher.class.getDeclaredField("executorService");
		executor.setAccessible(true);
		ExecutorService service = (ExecutorService) executor.get(dispatcher);
		service.shutdown();
		service.awaitTermination(5, TimeUnit.SECONDS);
	}

	static String patchFolder() throws Exception {
		Properties p = new Properties();
		try (InputStream in = AnthologyTestContext.class.getResourceAsStream("/app.properties")) {
			if (in != null) {
				p.load(in);
			}
		}
		return p.getProperty("db.path.folder", "db_patches");
	}

	/** The dictionaries the server pushes after registration, joined to the client's anthology model. */
	static void storeDictionaries(AnnotationConfigApplicationContext ctx, DtoAnthologyPack dictionaries) {
		MiniAnthologyModel dictionaryModel = ctx.getBean(ClientAnthologyFactory.class).createModel(dictionaries);
		AnthologyCommandPack pack = new AnthologyCommandPack(null);
		for (DtoItem dto : dictionaries.getItems()) {
			pack.addItem(dictionaryModel.getItems().getById(dto.getId()));
		}
		ctx.getBean(IAnthologySyncManager.class).processCommandPack(pack);
	}

	/**
	 * A film (anthology and share) of the given torrent, stored in the local catalog through the
	 * sync manager as the client stores content it downloads; returns the share.
	 */
	static Item storeFilm(AnnotationConfigApplicationContext ctx, String name, ITorrent torrent) {
		AnthologyCommandPack pack = new AnthologyCommandPack(1L);
		Item anthology = new Item(ItemTypeEnum.ANTHOLOGY.getType());
		anthology.addProperty(new ItemProperty(anthology, ItemPropertyTypeEnum.NAME.getId(), name));
		anthology.addProperty(new ItemProperty(anthology, ItemPropertyTypeEnum.CONTENT_TYPE.getId(),
				String.valueOf(ContentTypeEnum.MOVIES.ordinal())));
		Item share = new Item(ItemTypeEnum.SHARE.getType());
		share.addProperty(new ItemProperty(share, ItemPropertyTypeEnum.NAME.getId(), name));
		share.addProperty(new ItemProperty(share, ItemPropertyTypeEnum.CONTENT_TYPE.getId(),
				String.valueOf(ContentTypeEnum.MOVIES.ordinal())));
		share.addProperty(new ItemProperty(share, ItemPropertyTypeEnum.INFOHASH.getId(), torrent.getHexInfoHash()));
		share.addProperty(new ItemProperty(share, ItemPropertyTypeEnum.SIZE.getId(), String.valueOf(torrent.getSize())));
		pack.addItem(anthology);
		pack.addItem(share);
		pack.addRelationship(new Relationship(RelationshipTypeEnum.ANTOLOGY_TO_SHARE.getId(), anthology, share));
		ctx.getBean(IAnthologySyncManager.class).processCommandPack(pack);
		return share;
	}

	/** A server item of the wire pack, as the catalog server sends it. */
	static DtoItemWithRelations item(Long id, ItemTypeEnum type) {
		DtoItemWithRelations dto = new DtoItemWithRelations();
		dto.setId(id);
		dto.setTypeId(type.getId());
		return dto;
	}

	static void property(DtoItem item, ItemPropertyTypeEnum type, int index, String value) {
		DtoItemProperty dto = new DtoItemProperty(index);
		dto.setDataId(item.getId());
		dto.setTypeId(type.getId());
		dto.getLocales()[LocaleId.DEFAULT_LOCALE] = value;
		item.getProperties().add(dto);
	}

	static DtoRelationship relationship(Long id, RelationshipTypeEnum type, Long from, Long to) {
		DtoRelationship dto = new DtoRelationship();
		dto.setId(id);
		dto.setTypeId(type.getId());
		dto.setFromItemId(from);
		dto.setToItemId(to);
		return dto;
	}

	/** Applies every patch to a fresh database; the version bookkeeping of ClientUpdateDb is not needed here. */
	private static final class Patcher extends AbstractUpdateDB {
		private final DataSource ds;

		Patcher(DataSource ds) throws Exception {
			this.ds = ds;
			this.pathDataPathes = patchFolder();
		}

		@Override
		protected Connection createJDBCSource() throws Exception {
			Connection c = ds.getConnection();
			c.setAutoCommit(false);
			return c;
		}

		@Override
		protected int getDBVersion() {
			return 0;
		}

		@Override
		public void updateDBVersion(long version) {
		}

		@Override
		protected void updateSequences() {
		}

		@Override
		protected void updatePostProcess() {
		}

		@Override
		protected void onUpdateFail() {
		}

		@Override
		protected int getMaxPossibleNumber() {
			return 50;
		}
	}
}
