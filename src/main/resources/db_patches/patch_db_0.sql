-- Client schema. The whole file runs as one statement batch, so no statement here may refer to
-- a table or sequence created earlier in this same file.

-- settings
CREATE TABLE properties (id BIGINT NOT NULL PRIMARY KEY, prop_name VARCHAR(255) NOT NULL, prop_value LONGVARCHAR);
CREATE SEQUENCE properties_seq START WITH 1;
CREATE TABLE user_profile (user_id BIGINT, client_id BIGINT, value BOOLEAN, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE user_profile_seq START WITH 1;
CREATE TABLE parentControlSettings (enabled BOOLEAN, pinCode VARCHAR(255), showUnratedContent BOOLEAN, selectedAge INTEGER, email VARCHAR(255), id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE parentControlSettings_seq START WITH 1;
CREATE TABLE player (is_default BOOLEAN, path LONGVARCHAR, "type" INTEGER, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE player_seq START WITH 1;

-- downloads
CREATE TABLE downloadinfo (content_info_id BIGINT, parent_folder LONGVARCHAR, download_state INTEGER NOT NULL, added BIGINT NOT NULL, last_activity BIGINT NOT NULL, external BOOLEAN NOT NULL, favorites BOOLEAN, downloaded BOOLEAN, selected_files LONGVARCHAR, queue_position INTEGER, owner BOOLEAN, downloaded_time BIGINT NOT NULL, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE downloadinfo_seq START WITH 1;
CREATE TABLE download_file_state (download_id BIGINT, file_name LONGVARCHAR, state INTEGER, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE download_file_state_seq START WITH 1;

-- letters, comments, ratings, images
CREATE TABLE messages (user_id BIGINT, creation_time BIGINT, title LONGVARCHAR, message LONGVARCHAR, type_message INTEGER NOT NULL, external_id BIGINT, read BOOLEAN, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE messages_seq START WITH 1;
CREATE TABLE comments (torrent_details BIGINT, user_name VARCHAR(255), text LONGVARCHAR, date BIGINT, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE comments_seq START WITH 1;
CREATE TABLE contentRating (userId BIGINT, contentDetailsId BIGINT, rate DOUBLE NOT NULL, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE contentRating_seq START WITH 1;
CREATE TABLE images (external_id BIGINT, extension VARCHAR(255), hex_string LONGVARCHAR, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE images_seq START WITH 1;
CREATE TABLE slider (image_id BIGINT, content_id BIGINT, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE slider_seq START WITH 1;

-- anthology cache
CREATE TABLE item (type_id BIGINT, status_id BIGINT, weight INTEGER, last_updated_user_id BIGINT, last_updated_date BIGINT, created_user_id BIGINT, created_date BIGINT, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE item_seq START WITH 1;
CREATE TABLE item_property (item_id BIGINT, type_id BIGINT, "index" INTEGER, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE item_property_seq START WITH 1;
CREATE TABLE item_property_locale (locale_id INTEGER NOT NULL, value LONGVARCHAR, property_id BIGINT, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE item_property_locale_seq START WITH 1;
CREATE TABLE relationship (type_id BIGINT, status_id BIGINT, weight INTEGER, from_item_id BIGINT, to_item_id BIGINT, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE relationship_seq START WITH 1;
CREATE TABLE relationship_property (relationship_id BIGINT, type_id BIGINT, "index" INTEGER, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE relationship_property_seq START WITH 1;
CREATE TABLE relationship_property_locale (locale_id INTEGER NOT NULL, value LONGVARCHAR, property_id BIGINT, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE relationship_property_locale_seq START WITH 1;

-- anthology type model
CREATE TABLE item_type (primary_relationship_type_id BIGINT, virtual BOOLEAN, display_template LONGVARCHAR, name VARCHAR(255) NOT NULL, abbreviation VARCHAR(255), description LONGVARCHAR, memory_enabled BOOLEAN, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE item_type_seq START WITH 1;
CREATE TABLE relationship_type (name VARCHAR(255) NOT NULL, abbreviation VARCHAR(255), description LONGVARCHAR, memory_enabled BOOLEAN, name_to VARCHAR(255), name_to_short VARCHAR(255), name_from VARCHAR(255), name_from_short VARCHAR(255), viewable BOOLEAN, editable BOOLEAN, from_item_type_id BIGINT NOT NULL, to_item_type_id BIGINT NOT NULL, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE relationship_type_seq START WITH 1;
CREATE TABLE item_property_type (name VARCHAR(255) NOT NULL, abbreviation VARCHAR(255), viewable BOOLEAN, max_number INTEGER NOT NULL, min_number INTEGER NOT NULL, read_only BOOLEAN, default_value LONGVARCHAR, type INTEGER NOT NULL, description LONGVARCHAR, load_required BOOLEAN, values_set LONGVARCHAR, weight INTEGER NOT NULL, tag_class INTEGER NOT NULL, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE item_property_type_seq START WITH 1;
CREATE TABLE relationship_property_type (name VARCHAR(255) NOT NULL, abbreviation VARCHAR(255), viewable BOOLEAN, max_number INTEGER, min_number INTEGER, read_only BOOLEAN, default_value LONGVARCHAR, type INTEGER NOT NULL, description LONGVARCHAR, load_required BOOLEAN, values_set LONGVARCHAR, weight INTEGER, tag_class INTEGER NOT NULL, relationship_type_id BIGINT NOT NULL, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE relationship_property_type_seq START WITH 1;
CREATE TABLE item_property_type_group (name VARCHAR(255), abbreviation VARCHAR(255), item_type_id BIGINT NOT NULL, content_type INTEGER, description LONGVARCHAR, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE item_property_type_group_seq START WITH 1;
CREATE TABLE item_relationship_type_group (name VARCHAR(255), abbreviation VARCHAR(255), item_type_id BIGINT NOT NULL, description LONGVARCHAR, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE item_relationship_type_group_seq START WITH 1;
CREATE TABLE collection (name VARCHAR(255), abbreviation VARCHAR(255), description LONGVARCHAR, memory_enabled BOOLEAN NOT NULL, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE collection_seq START WITH 1;
CREATE TABLE relationship_type_constraint (rts_id BIGINT NOT NULL, relationship_type_id BIGINT NOT NULL, min_number INTEGER, max_number INTEGER, weight INTEGER, tag_class INTEGER NOT NULL, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE relationship_type_constraint_seq START WITH 1;
CREATE TABLE visual_style (style_type INTEGER NOT NULL, value VARCHAR(255), priority BIGINT, id BIGINT NOT NULL PRIMARY KEY);
CREATE SEQUENCE visual_style_seq START WITH 1;
CREATE TABLE item_property_type_group_property_types (item_property_type_group_id BIGINT NOT NULL, item_property_type_id BIGINT NOT NULL, PRIMARY KEY (item_property_type_group_id, item_property_type_id));
CREATE TABLE relationship_type_groups (relationship_type_id BIGINT NOT NULL, relationship_type_group_id BIGINT NOT NULL, PRIMARY KEY (relationship_type_id, relationship_type_group_id));
CREATE TABLE collection_associated_types (item_type_id BIGINT NOT NULL, collection_id BIGINT NOT NULL, PRIMARY KEY (item_type_id, collection_id));
CREATE TABLE item_types_associated_styles (item_type_id BIGINT NOT NULL, style_id BIGINT NOT NULL, PRIMARY KEY (item_type_id, style_id));
CREATE TABLE item_property_types_associated_styles (item_property_type_id BIGINT NOT NULL, style_id BIGINT NOT NULL, PRIMARY KEY (item_property_type_id, style_id));
CREATE TABLE relationship_types_associated_styles (relationship_type_id BIGINT NOT NULL, style_id BIGINT NOT NULL, PRIMARY KEY (relationship_type_id, style_id));
