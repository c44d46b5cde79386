/*
 * Answers whether any user_profile row exists for a given client id or user id. Each check loads
 * the matching rows through findByQuery and reports whether the list is non-empty. Both run in a
 * transaction, joining one if present.
 */
package tv.tz.client.persistance.properties;

import java.sql.Types;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import tv.tz.client.jdbc.BaseJdbcDaoImpl;

@Named
@Singleton
@Transactional(propagation = Propagation.REQUIRED)
public class UserProfileDaoImpl extends BaseJdbcDaoImpl<UserProfileEntity> implements UserProfileDao {

    public UserProfileDaoImpl() {
        super(UserProfileEntity.class);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public boolean findByClientId(Long clientId) {
        String sql="client_id=?";
        // All matching entities are loaded only to test for emptiness.
        List<UserProfileEntity> clients = findByQuery(sql, new Object[]{clientId}, new int[]{Types.BIGINT});
        if(clients.isEmpty()){
            return false;
        }
        return true;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public boolean findByUserId(Long userId) {
        // The user_id is bound as a BIGINT, with the same existence rule as findByClientId.
        String sql="user_id=?";
        List<UserProfileEntity> users = findByQuery(sql, new Object[]{userId}, new int[]{Types.BIGINT});
        if(users.isEmpty()){
            return false;
        }
        return true;
    }
}
