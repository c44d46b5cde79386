/*
 * Generic JDBC data access for entities that describe themselves through AbstractEntity, with the
 * last column treated as the primary key throughout. Entity instances are made reflectively, both
 * to read table and column metadata and to receive rows in processRow. Each SQL string is built
 * from that metadata on first use and cached per DAO instance. setTransactionManager must run
 * before anything else, since it creates the JdbcTemplate and the transaction definition. Every
 * method that touches the database first calls checkTransaction, which demands a transaction
 * already open.
 */
package tv.tz.client.jdbc;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

import tv.tz.util.Utils;

/**
 * Subclasses pass the entity class, which needs an accessible no-arg constructor because
 * newBeanInstance creates every instance from it.
 */
public abstract class BaseJdbcDaoImpl<T extends AbstractEntity> 
{
	protected DataSourceTransactionManager transactionManager; 
	protected JdbcTemplate jdbcTemplate; 
    private String insertQuery;
    private String updateQuery;
    private String pkSelectQuery; 
    private String selectQuery;
    private String rangeSelectQuery;
    private String countQuery;
    private String pkDeleteQuery; 
    private String nextSeqValQuery; 
    private Class<T> entityClass;
    /**
     * Used only to test for a running transaction, never to start one.
     */
    private DefaultTransactionDefinition mandatoryTransationDefinition;
    

    public BaseJdbcDaoImpl(Class<T> entityClass)
    {
        this.entityClass = entityClass;
    }
    
    /**
     * Builds the JdbcTemplate on the manager's own data source, so its statements join the
     * transaction that manager has bound to the thread.
     */
    @Inject
    public void setTransactionManager(DataSourceTransactionManager transactionManager)
    {
		this.transactionManager = transactionManager;
		jdbcTemplate = new JdbcTemplate(transactionManager.getDataSource());
		mandatoryTransationDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_MANDATORY);
    }

    public void evict(Object entity)
    {
    }

    /**
     * Inserts every column in getColumnNames order. A null key is first drawn from the table's
     * sequence and written back into the entity, so the caller sees the new key.
     */
    public void create(final T pObj)
    {
		checkTransaction();
		String inserQuery = getInsertQuery(pObj);
        String[] columnNames = pObj.getColumnNames();
        // the primary key is the last column
        Long pk = (Long) pObj.getProperty(columnNames.length - 1); 
        if (pk == null)
        {
        	pk = nextSequenceValue(); 
        	pObj.setProperty(columnNames.length - 1, pk);
        }
        Object[] params = new Object[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) 
        {
        	params[i] = pObj.getProperty(i);
        }
    	jdbcTemplate.update(inserQuery, params, pObj.getColumnTypes());
    }

    public T merge(T pObj)
    {
    	return null;
    }

    /**
     * Binds id as BIGINT whatever the entity declares for its key column.
     */
    public void delete(Serializable id)
    {
    	checkTransaction();
    	T t = newBeanInstance();
        String query = getPkDeleteQuery(t); 
    	jdbcTemplate.update(query, new Object[]{id}, new int[]{Types.BIGINT});
    }

    /**
     * Uses the entity's own key value and the SQL type of its last column.
     */
    public void delete(T pObj)
    {
    	checkTransaction();
        String query = getPkDeleteQuery(pObj);
        int[] columnTypes = pObj.getColumnTypes(); 
    	jdbcTemplate.update(query, new Object[]{pObj.getProperty(columnTypes.length - 1)},
    			new int[]{columnTypes[columnTypes.length - 1]});
    }

	public void deleteAll()
    {
		throw new RuntimeException("Not implemented");
	}

    /**
     * Upsert. A null key goes straight to create, which draws a new key. Otherwise an update by
     * key runs, and if it matches no row the entity is inserted with the key it already holds,
     * e.g. key 42 absent from the table becomes row 42.
     */
    public void update(final T pObj)
    {
    	checkTransaction();
    	// Throws ClassCastException if the key property is not a Long.
    	Long pk = (Long)pObj.getProperty(pObj.getColumnNames().length - 1);
    	if (pk == null)
    	{
    		create(pObj);
    	}
    	else
    	{
    		String inserQuery = getUpdateQuery(pObj);
    		Object[] params = new Object[pObj.getColumnNames().length];
			for (int i = 0; i < pObj.getColumnNames().length; i++) 
			{
				params[i] = pObj.getProperty(i);
			}
			// no row updated: the entity is not stored yet
			int updCount = jdbcTemplate.update(inserQuery, params, pObj.getColumnTypes());
			if (updCount < 1)
				create(pObj);
    	}
    }

    public void update(String sql, Object[] params, int[] paramTypes)
    {
    	checkTransaction();
        jdbcTemplate.update(sql, params, paramTypes);
    }

    /**
     * Each element goes through update, so elements with a null key are inserted with new keys.
     */
    public void updateAll(List<T> list)
    {
    	checkTransaction();
		for (T t : list) 
		{
			update(t);
		}
	}

    /**
     * Builds "key=?" from the last column's name and SQL type, and returns the first match or
     * null.
     */
    public T findByPK(Serializable id)
    {
    	checkTransaction();
    	T t = newBeanInstance();
    	String[] columnNames = t.getColumnNames();
		String where = columnNames[columnNames.length - 1]+"=?";
		int[] columnTypes = t.getColumnTypes();
		return findSingleByQuery(where, new Object[]{id}, 
				new int[]{columnTypes[columnTypes.length - 1]});
    }

    public T findByPKforUpgrade(Serializable id)
    {
    	throw new RuntimeException("Not implemented");
    }
    
    /**
     * whereClause is appended after "select ... from table where ", so it is a bare condition such
     * as "name=?". Only the first row is mapped, later rows are skipped, and null is returned when
     * nothing matches.
     */
    public T findSingleByQuery(String whereClause, Object[] params, int[] paramTypes)
    {
    	checkTransaction();
    	final ArrayList<T> res = new ArrayList<T>(1); 
        jdbcTemplate.query(getCustomSelectQuery(newBeanInstance()) + whereClause, params, 
        		paramTypes, new RowCallbackHandler(){
					@Override
					public void processRow(ResultSet rs)
							throws SQLException 
					{
						if (res.size() > 0)
							return;
						T newBeanInstance = newBeanInstance();
						BaseJdbcDaoImpl.this.processRow(newBeanInstance, rs);
						res.add(newBeanInstance); 						
					}
					
				});
        if (res.size() > 0)
        	return res.get(0); 
        return null;
    }

    /**
     * Takes the same bare condition as findSingleByQuery, but maps every row; returns an empty
     * list, not null, when nothing matches.
     */
    public List<T> findByQuery(String where, Object[] params, int[] paramTypes)
    {
    	checkTransaction();
    	final ArrayList<T> arrayList = new ArrayList<T>();
    	String complitedQuery = getCustomSelectQuery(newBeanInstance()) + where; 
        jdbcTemplate.query(complitedQuery, params, 
        		paramTypes, new RowCallbackHandler(){
					@Override
					public void processRow(ResultSet rs)
							throws SQLException 
					{
						T newBeanInstance = newBeanInstance();
						BaseJdbcDaoImpl.this.processRow(newBeanInstance, rs);
						arrayList.add(newBeanInstance); 						
					}
					
				});
        return arrayList;
    }
    
    public Long countAll()
    {
    	checkTransaction();
    	T t = newBeanInstance();
    	String query = getCountQuery(t); 
    	return longQuery(query); 
    }

	/**
	 * Runs the caller's complete SQL and returns the first column as a count.
	 */
	public Long countAll(String query)
    {
    	checkTransaction();
    	return longQuery(query); 
    }

	/**
	 * Reads the next value of the sequence named after the table plus "_seq", e.g. table channel
	 * uses channel_seq.
	 */
	public long nextSequenceValue()
    {
    	checkTransaction();
    	T t = newBeanInstance();
    	String query = getNextSequenceValQuery(t); 
    	return longQuery(query); 
    }

	/**
	 * Keeps the first column of the last row returned. With no rows the result stays 0, and SQL
	 * NULL also reads as 0 through getLong.
	 */
	protected long longQuery(String query) 
	{
    	checkTransaction();
    	final AtomicLong count = new AtomicLong(); 
        jdbcTemplate.query(query, new RowCallbackHandler() { 
        	public void processRow(ResultSet rs) throws SQLException 
        	{  
        		count.set(rs.getLong(1));
        	}
        });
        return count.get();
	}

    public List<T> findAll()
    {
    	checkTransaction();
    	final ArrayList<T> arrayList = new ArrayList<T>();
    	T t = newBeanInstance();
    	String query = getSelectQuery(t);
        jdbcTemplate.query(query, new RowCallbackHandler() {
            public void processRow(ResultSet rs) throws SQLException {
                final T newBeanInstance = newBeanInstance();
                BaseJdbcDaoImpl.this.processRow(newBeanInstance, rs);
                arrayList.add(newBeanInstance);
            }
        });
        return arrayList;
    }

    /**
     * offset and limit are bound as INTEGER, in that order, to the trailing "offset ? limit ?"; no
     * order by is added, so row order is whatever the database returns.
     */
    public List<T> findAll(int offset, int limit)
    {
    	checkTransaction();
    	final ArrayList<T> arrayList = new ArrayList<T>();
    	T t = newBeanInstance();
    	String query = getRangeSelectQuery(t);
        jdbcTemplate.query(query, new Object[]{offset,limit}, new int[]{Types.INTEGER,Types.INTEGER}, new RowCallbackHandler() {
            public void processRow(ResultSet rs) throws SQLException {
                final T newBeanInstance = newBeanInstance();
                BaseJdbcDaoImpl.this.processRow(newBeanInstance, rs);
                arrayList.add(newBeanInstance);
            }
        });
        return arrayList;
    }

	/**
	 * orderField goes verbatim into the order by clause, which is why this query is rebuilt on
	 * every call instead of cached.
	 */
	public List<T> findAllOrdered(String orderField, int offset, int limit)
    {
    	checkTransaction();
    	final ArrayList<T> arrayList = new ArrayList<T>();
    	T t = newBeanInstance();
    	String query = "select "+Utils.join(t.getColumnNames(), ",")+" from "+t.getTableName()+" order by "+orderField+" offset ? limit ?";
        jdbcTemplate.query(query, new Object[]{offset,limit}, new int[]{Types.INTEGER,Types.INTEGER}, new RowCallbackHandler() {
            public void processRow(ResultSet rs) throws SQLException {
                final T newBeanInstance = newBeanInstance();
                BaseJdbcDaoImpl.this.processRow(newBeanInstance, rs);
                arrayList.add(newBeanInstance);
            }
        });
        return arrayList;
    }
	
    /**
     * Copies result column i + 1 into property i, since JDBC columns count from 1. Every select
     * lists columns in getColumnNames order, so getColumnTypes must line up with it. VARCHAR is
     * read with getString and every other type with getObject, leaving the setter to accept the
     * driver's object type.
     */
    protected void processRow(T newBeanInstance, ResultSet rs) throws SQLException 
	{
		final T bean = newBeanInstance;
		int[] tps = bean.getColumnTypes(); 
		for (int i = 0; i < tps.length; i++)
		{
			switch(tps[i])
			{
				case Types.VARCHAR: bean.setProperty(i, rs.getString(i + 1)); break;
				case Types.INTEGER: bean.setProperty(i, rs.getObject(i + 1)); break;
				case Types.BIGINT: bean.setProperty(i, rs.getObject(i + 1)); break;
				case Types.BOOLEAN: bean.setProperty(i, rs.getObject(i + 1)); break;
				default : bean.setProperty(i, rs.getObject(i + 1)); break;
			}
		}
	}

	/**
	 * The cached prefix ends in "where ", and findByPK, findSingleByQuery and findByQuery each
	 * append a condition to it.
	 */
	private String getCustomSelectQuery(T t) 
	{
		if (pkSelectQuery == null)
		{
	    	String[] columnNames = t.getColumnNames();
			pkSelectQuery =	"select "+Utils.join(columnNames, ",")+" from "+t.getTableName()+" where ";
		}	 
		return pkSelectQuery; 
	}
	
	private String getPkDeleteQuery(T t) 
	{
		if (pkDeleteQuery == null)
		{
	    	String[] columnNames = t.getColumnNames();
	    	pkDeleteQuery = "delete from "+t.getTableName()+" where "+columnNames[columnNames.length - 1]+ "=?";
		}
		return pkDeleteQuery; 
	}

	private String getSelectQuery(T t) 
	{
		if (selectQuery == null)
		{
	    	String[] cols = t.getColumnNames();
			selectQuery = "select "+Utils.join(cols, ",")+" from "+t.getTableName();
		}
		return selectQuery; 
	}

	private String getCountQuery(T t) 
	{
		if (countQuery == null)
		{
			countQuery = "select count(1) from "+t.getTableName();
		}
		return countQuery; 
	}
	
	private String getNextSequenceValQuery(T t) 
	{
		if (nextSeqValQuery == null)
		{
			nextSeqValQuery = "call next value for "+t.getTableName()+"_seq";
		}
		return nextSeqValQuery; 
	}

	private String getRangeSelectQuery(T t) 
	{
		if (rangeSelectQuery == null)
		{
	    	String[] cols = t.getColumnNames();
			// offset comes before limit here, matching the order findAll binds them.
			rangeSelectQuery = "select "+Utils.join(cols, ",")+" from "+t.getTableName()+" offset ? limit ?";
		}
		return rangeSelectQuery; 
	}
	
	private String getInsertQuery(T t) 
	{
		if (insertQuery == null)
		{
			// One placeholder per column, so an entity with three columns gets "values (?,?,?)".
			insertQuery = "insert into "+t.getTableName()+" ("+Utils.join(t.getColumnNames(), ",")+") values ("+
					Utils.join("?", ",", t.getColumnNames().length) +") ";
		}
		return insertQuery; 
	}
	
	private String getUpdateQuery(T t) 
	{
		if (updateQuery == null)
		{
	    	String[] cols = t.getColumnNames();
	    	// The set clause covers all columns but the last, and the key goes in the where
	    	// clause. That gives n placeholders, matching the n parameters update binds in column
	    	// order with the key last.
	    	updateQuery = "update "+t.getTableName()+" set "+
			Utils.join(cols, 0, cols.length - 1, "=?, ")+"=? where "+cols[cols.length-1]+"=?";
		}
		return updateQuery; 
	}

	/**
	 * A fresh instance is made on every call, including calls made only to read metadata.
	 * Reflection failures are rethrown unchecked.
	 */
	public T newBeanInstance() 
	{
		try {
			return entityClass.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e){
			throw new RuntimeException(e);
		}
	}

	public void flush() 
	{
	}
	
	public void clearSession() 
	{
	}
	
	public DataSourceTransactionManager getTransactionManager() 
    {
		return transactionManager;
	}
	

	// requires an already running transaction (PROPAGATION_MANDATORY)
	private void checkTransaction() 
	{
		// Under PROPAGATION_MANDATORY, Spring's getTransaction throws
		// IllegalTransactionStateException when no transaction is bound, so this test covers only
		// a null or completed status. The status only joins the outer transaction and is never
		// committed here.
		TransactionStatus status = transactionManager.getTransaction(mandatoryTransationDefinition);
		if (status == null || status.isCompleted())
		{
			 throw new RuntimeException("No active transaction found");
		}
	}
	

}
