/*
 * Data access for player rows, adding to the generic JDBC base a way to mark the single default
 * player and a lookup by type. Both methods join a running transaction or start one.
 */
package tv.tz.client.persistance.players;

import java.sql.Types;

import javax.inject.Named;
import javax.inject.Singleton;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tv.tz.client.jdbc.BaseJdbcDaoImpl;

/**
 * Player rows keyed by PlayerTypeEnum ordinal in the "type" column.
 */
@Named
@Singleton
public class PlayersDaoImpl extends BaseJdbcDaoImpl<PlayerEntity> implements PlayerDao {

    public PlayersDaoImpl() {
        super(PlayerEntity.class);
    }

    /**
     * Marks the row of the given type as the default and every other row as not default. With no
     * row of that type, no row stays default.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void setDefaultPlayer(int playerType) {
        // One statement sets every row: is_default becomes the result of comparing the row's type
        // with the argument. For example, types 0, 1 and 2 with playerType 1 give false, true and
        // false.
        update("update player set is_default = (\"type\" = ?)", new Object[] {playerType}, new int[] {Types.INTEGER});
    }

    /**
     * The row of the given type, or null.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public PlayerEntity searchByType(int playerType) {
        // type is written in double quotes, the SQL form of a delimited identifier.
        return findSingleByQuery("\"type\"=?", new Object[] {playerType}, new int[] {Types.INTEGER});
    }
}
