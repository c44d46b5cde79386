package tv.tz.client.persistance.players;

import tv.tz.client.jdbc.BaseJdbcDao;

/**
 * Player persistence, adding lookup and default selection by player type.
 */
public interface PlayerDao extends BaseJdbcDao<PlayerEntity> {
    public void setDefaultPlayer(int playerType);
    public PlayerEntity searchByType(int playerType);
}
