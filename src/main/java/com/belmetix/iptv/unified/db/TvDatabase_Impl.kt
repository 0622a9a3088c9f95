/*
 * Defines the concrete database for the TvDatabase schema at version 11. It creates fifteen app
 * tables plus one bookkeeping table, can drop or empty them, and checks an opened file's tables
 * against the expected layout. The delegate returned by createOpenDelegate holds the schema steps
 * that Room's open path calls: createAllTables for a new file, onPreMigrate and onPostMigrate
 * around migrations, onValidateSchema to compare columns and indexes, and onOpen to attach change
 * tracking. The same fifteen table names appear in five places: creation, dropping, validation,
 * invalidation tracking and clearing. Adding, renaming or removing a table means editing all five
 * together. Data access goes through one DAO instance that dao() creates on first use.
 */
package com.belmetix.iptv.unified.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

/**
 * The class extends TvDatabase and supplies the schema callbacks, change tracking, converter list
 * and DAO wiring that the base class asks for through its overridable methods. The suppressions
 * silence cast and unchecked-cast warnings for the whole class.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class TvDatabase_Impl : TvDatabase() {
    /**
     * Holds the single DAO for this database. Kotlin's lazy with its default mode is synchronized,
     * so even concurrent first calls to dao() construct TvDatabaseDao_Impl only once. That
     * instance is handed this database object when it is built.
     */
    private val _tvDatabaseDao: Lazy<TvDatabaseDao> = lazy {
        TvDatabaseDao_Impl(this)
    }

    /**
     * Builds the delegate that Room's connection setup uses to create the schema, hook into
     * migrations and validate the result. Every callback below receives the raw SQLiteConnection
     * and issues SQL on it directly, with no DAO involved.
     */
    protected override fun createOpenDelegate(): RoomOpenDelegate {
        // The first argument, 11, is the schema version that migrations are measured against, so a
        // file on disk at an older version needs a path from its version up to 11. The two strings
        // are identity hashes. The first is the one written into room_master_table on creation,
        // and the second is an alternate value that an existing file's stored hash may also match.
        // Any change to the tables, columns or indexes below has to move together with these
        // values and with the expectations in onValidateSchema.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(11,
                "ef2f5cfb56dda4ab67eafa54af7650b5", "f7567f2d62fc8ff25fa08cd5094a3215") {
            // Runs for a brand-new database file. Each statement uses IF NOT EXISTS, so an object
            // that already exists is left as it is instead of raising an error. Each table is
            // created before the indexes that refer to it. The column lists here must agree name
            // for name, type for type and in nullability with the TableInfo maps in
            // onValidateSchema, because validation compares the file against exactly these
            // definitions.
            public override fun createAllTables(connection: SQLiteConnection) {
                // Provider rows are keyed by a text id. All seven columns are NOT NULL and none
                // has a DEFAULT clause, so every insert has to supply each of them, including the
                // INTEGER isActive flag.
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `provider_config` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `serverUrl` TEXT NOT NULL, `username` TEXT NOT NULL, `password` TEXT NOT NULL, `type` TEXT NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // The VOD, series and live category tables all share this four-column shape: text
                // id as primary key, then name, integer sortOrder and integer isHidden, all NOT
                // NULL.
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `vod_categories` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `isHidden` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // Only id, categoryId, name, syncId and sortOrder are NOT NULL, and the
                // descriptive and playback columns may be NULL. categoryId is a plain column with
                // no foreign key. A row can therefore name a category id that has no
                // vod_categories row, and deleting a category does not remove its items.
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `vod_items` (`id` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `name` TEXT NOT NULL, `iconUrl` TEXT, `description` TEXT, `synopsis` TEXT, `rating` TEXT, `year` INTEGER, `addedDate` INTEGER, `containerExtension` TEXT, `streamUrl` TEXT, `syncId` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // A composite index whose leftmost column is categoryId. SQLite can use it to find
                // one category's items and return them ordered by addedDate then name without a
                // separate sort, as in WHERE categoryId = ? ORDER BY addedDate, name. The three
                // indexes that follow repeat the pattern with name alone, year, or rating as the
                // second key.
                connection.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_vod_items_categoryId_addedDate_name` ON `vod_items` (`categoryId`, `addedDate`, `name`)")
                connection.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_vod_items_categoryId_name` ON `vod_items` (`categoryId`, `name`)")
                connection.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_vod_items_categoryId_year_name` ON `vod_items` (`categoryId`, `year`, `name`)")
                connection.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_vod_items_categoryId_rating_name` ON `vod_items` (`categoryId`, `rating`, `name`)")
                // The single-column name index serves lookups and ordering by name across all
                // categories. The composite indexes cannot do that on their own, because they all
                // start with categoryId.
                connection.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_vod_items_name` ON `vod_items` (`name`)")
                // Indexing the nullable synopsis column lets SQLite use an index for equality and
                // range comparisons on it, at the cost of storing each synopsis text a second time
                // inside the index.
                connection.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_vod_items_synopsis` ON `vod_items` (`synopsis`)")
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `series_categories` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `isHidden` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // series_items mirrors vod_items except that it has no containerExtension or
                // streamUrl columns, so it has eleven columns instead of thirteen. Its six indexes
                // repeat the vod_items set under names starting with index_series_items_.
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `series_items` (`id` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `name` TEXT NOT NULL, `iconUrl` TEXT, `description` TEXT, `synopsis` TEXT, `rating` TEXT, `year` INTEGER, `addedDate` INTEGER, `syncId` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                connection.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_series_items_categoryId_addedDate_name` ON `series_items` (`categoryId`, `addedDate`, `name`)")
                connection.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_series_items_categoryId_name` ON `series_items` (`categoryId`, `name`)")
                connection.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_series_items_categoryId_year_name` ON `series_items` (`categoryId`, `year`, `name`)")
                connection.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_series_items_categoryId_rating_name` ON `series_items` (`categoryId`, `rating`, `name`)")
                connection.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_series_items_name` ON `series_items` (`name`)")
                connection.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_series_items_synopsis` ON `series_items` (`synopsis`)")
                // Seasons and episodes link to a series only through the seriesId text column.
                // Neither table has a foreign key or any index, so a query for one series' seasons
                // or episodes has to scan the whole table.
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `series_seasons` (`id` TEXT NOT NULL, `seriesId` TEXT NOT NULL, `seasonNumber` INTEGER NOT NULL, `name` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // An episode row is identified by its own id, not by seriesId, seasonNumber and
                // episodeNumber. Nothing in the schema stops two rows from carrying the same
                // season and episode numbers for one series.
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `series_episodes` (`id` TEXT NOT NULL, `seriesId` TEXT NOT NULL, `seasonNumber` INTEGER NOT NULL, `episodeNumber` INTEGER NOT NULL, `title` TEXT NOT NULL, `synopsis` TEXT, `rating` TEXT, `containerExtension` TEXT, `streamUrl` TEXT, `iconUrl` TEXT, `sortOrder` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // Each favorites table is keyed by the item id alone, with providerId as an
                // ordinary column. There can be at most one favorite row per vodId, even if two
                // providers use the same id. createdAt is a NOT NULL integer with no default, so
                // inserts must supply it.
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `favorite_vod` (`vodId` TEXT NOT NULL, `providerId` TEXT NOT NULL, `name` TEXT NOT NULL, `iconUrl` TEXT, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`vodId`))")
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `favorite_series` (`seriesId` TEXT NOT NULL, `providerId` TEXT NOT NULL, `name` TEXT NOT NULL, `iconUrl` TEXT, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`seriesId`))")
                // favorite_channels has the same five-column shape as the other two favorites
                // tables, keyed by channelId.
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `favorite_channels` (`channelId` TEXT NOT NULL, `providerId` TEXT NOT NULL, `name` TEXT NOT NULL, `iconUrl` TEXT, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`channelId`))")
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `live_categories` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `isHidden` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // nowTitle and nextTitle are NOT NULL, while their time and description columns
                // may be NULL. A channel without guide data therefore still has to be stored with
                // some text in both title columns. streamUrl is also required here, unlike the
                // nullable streamUrl on vod_items.
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `live_channels` (`id` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `name` TEXT NOT NULL, `iconUrl` TEXT, `epgChannelId` TEXT, `nowTitle` TEXT NOT NULL, `nowTime` TEXT, `nowDescription` TEXT, `nextTitle` TEXT NOT NULL, `nextTime` TEXT, `streamUrl` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // Programmes store start and stop as integer milliseconds and link to a channel
                // only through channelId. That column has no index, so lookups by channel or by
                // time range scan the whole table.
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `live_programmes` (`id` TEXT NOT NULL, `channelId` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `startMillis` INTEGER NOT NULL, `stopMillis` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // A key-value table in which key is the primary key. A plain INSERT of a key that
                // already exists fails on the uniqueness constraint, while a replace-style insert
                // overwrites the old row. Both columns are NOT NULL text.
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `settings` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))")
                // progress is REAL, the only floating-point column in the schema, while totalSize
                // and downloadedSize are NOT NULL integers. seriesId, seasonNumber and
                // episodeNumber are nullable, so a download that belongs to no series can leave
                // all three NULL.
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `downloads` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `type` TEXT NOT NULL, `remoteUrl` TEXT NOT NULL, `localPath` TEXT, `progress` REAL NOT NULL, `status` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, `seriesId` TEXT, `seasonNumber` INTEGER, `episodeNumber` INTEGER, `errorMessage` TEXT, `totalSize` INTEGER NOT NULL, `downloadedSize` INTEGER NOT NULL, `iconUrl` TEXT, PRIMARY KEY(`id`))")
                // This bookkeeping table sits outside the fifteen app tables. Neither
                // dropAllTables nor clearAllTables touches it, so its row survives both a rebuild
                // and a clear.
                connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // The value written here must equal the first hash passed to the delegate above.
                // On open, the stored identity_hash is compared with that value, so any
                // mismatch makes the file look like a different schema. The fixed id 42 together
                // with INSERT OR REPLACE keeps this table at exactly one row, however many times
                // creation runs.
                connection.execSQL(
                        "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ef2f5cfb56dda4ab67eafa54af7650b5')")
            }

            // Drops the fifteen app tables, for example when the database is rebuilt instead of
            // migrated. In SQLite, dropping a table also drops its indexes, so no DROP INDEX
            // statements are needed. IF EXISTS keeps a statement from failing when a table is
            // already missing. room_master_table stays, and the INSERT OR REPLACE in
            // createAllTables rewrites its single row on the next creation.
            public override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `provider_config`")
                connection.execSQL("DROP TABLE IF EXISTS `vod_categories`")
                connection.execSQL("DROP TABLE IF EXISTS `vod_items`")
                connection.execSQL("DROP TABLE IF EXISTS `series_categories`")
                connection.execSQL("DROP TABLE IF EXISTS `series_items`")
                connection.execSQL("DROP TABLE IF EXISTS `series_seasons`")
                connection.execSQL("DROP TABLE IF EXISTS `series_episodes`")
                connection.execSQL("DROP TABLE IF EXISTS `favorite_vod`")
                connection.execSQL("DROP TABLE IF EXISTS `favorite_series`")
                connection.execSQL("DROP TABLE IF EXISTS `favorite_channels`")
                connection.execSQL("DROP TABLE IF EXISTS `live_categories`")
                connection.execSQL("DROP TABLE IF EXISTS `live_channels`")
                connection.execSQL("DROP TABLE IF EXISTS `live_programmes`")
                connection.execSQL("DROP TABLE IF EXISTS `settings`")
                connection.execSQL("DROP TABLE IF EXISTS `downloads`")
            }

            // Left empty because creating a new file needs nothing beyond the statements in
            // createAllTables.
            public override fun onCreate(connection: SQLiteConnection) {
            }

            // Runs when the database is opened, after creation or migration has finished. It
            // attaches the invalidation tracker to this connection, so that later writes to the
            // tracked tables can notify observers.
            public override fun onOpen(connection: SQLiteConnection) {
                internalInitInvalidationTracker(connection)
            }

            // Runs before migrations execute and removes any FTS content-sync triggers that Room
            // keeps, so migration statements can alter tables without those triggers firing. No
            // FTS tables are defined in this schema.
            public override fun onPreMigrate(connection: SQLiteConnection) {
                dropFtsSyncTriggers(connection)
            }

            // Left empty because nothing has to be rebuilt once migrations have run.
            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            // Works through the fifteen tables in the same order as createAllTables. For each one
            // it builds the expected TableInfo from fixed column and index descriptions, reads the
            // actual one from the file with TableInfo.read, and compares the two. The first
            // mismatch returns an invalid result naming that table and its entity class, and the
            // tables after it are not checked. Only when all fifteen match does the method reach
            // the final valid result.
            public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
                // Columns are held in a map keyed by name, so the order in which they were
                // declared does not matter. Only each column's name, type affinity, nullability,
                // primary-key position and default take part in the comparison.
                val _columnsProviderConfig: MutableMap<String, TableInfo.Column> = mutableMapOf()
                // The Column arguments are name, declared type, notNull, primary-key position and
                // default value. Position 1 marks the first and here only key column, and 0 marks
                // a column outside the key. The null default matches the absence of a DEFAULT
                // clause in CREATE TABLE.
                _columnsProviderConfig.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsProviderConfig.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsProviderConfig.put("serverUrl", TableInfo.Column("serverUrl", "TEXT", true,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsProviderConfig.put("username", TableInfo.Column("username", "TEXT", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsProviderConfig.put("password", TableInfo.Column("password", "TEXT", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsProviderConfig.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsProviderConfig.put("isActive", TableInfo.Column("isActive", "INTEGER", true,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                // Both sets stay empty because provider_config declares no foreign keys and no
                // indexes. An index added to this table on disk would therefore make the
                // comparison fail.
                val _foreignKeysProviderConfig: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesProviderConfig: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoProviderConfig: TableInfo = TableInfo("provider_config",
                        _columnsProviderConfig, _foreignKeysProviderConfig, _indicesProviderConfig)
                // TableInfo.read inspects the table through the connection. A table that is
                // missing from the file reads back with no columns and fails the comparison that
                // follows.
                val _existingProviderConfig: TableInfo = TableInfo.read(connection,
                        "provider_config")
                // TableInfo equality compares the table name, the column map, the foreign keys and
                // the indexes. A difference in any one of them, such as one column changing from
                // NOT NULL to nullable, makes this branch return.
                if (!_infoProviderConfig.equals(_existingProviderConfig)) {
                    // trimMargin strips everything up to and including each bar and drops the
                    // blank first line. The message therefore reads
                    // "provider_config(ProviderConfigEntity).", then a line " Expected:", the
                    // expected description, a line " Found:", and the description read from disk.
                    // The two descriptions are appended through their string forms.
                    return ValidationResult(false,
                            """
                                    |provider_config(com.belmetix.iptv.unified.db.ProviderConfigEntity).
                                    | Expected:
                                    |""".trimMargin() + _infoProviderConfig + """
                                    |
                                    | Found:
                                    |""".trimMargin() + _existingProviderConfig)
                }
                // The check is repeated in the same form for each of the three category tables.
                // These four descriptions must stay in step with the vod_categories CREATE TABLE
                // statement.
                val _columnsVodCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsVodCategories.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsVodCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsVodCategories.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER",
                        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsVodCategories.put("isHidden", TableInfo.Column("isHidden", "INTEGER", true,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysVodCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesVodCategories: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoVodCategories: TableInfo = TableInfo("vod_categories",
                        _columnsVodCategories, _foreignKeysVodCategories, _indicesVodCategories)
                val _existingVodCategories: TableInfo = TableInfo.read(connection,
                        "vod_categories")
                if (!_infoVodCategories.equals(_existingVodCategories)) {
                    return ValidationResult(false,
                            """
                                    |vod_categories(com.belmetix.iptv.unified.db.VodCategoryEntity).
                                    | Expected:
                                    |""".trimMargin() + _infoVodCategories + """
                                    |
                                    | Found:
                                    |""".trimMargin() + _existingVodCategories)
                }
                // vod_items is checked against thirteen columns and six indexes. A column whose
                // nullability changes, for example year becoming NOT NULL, fails the check just as
                // a missing index does.
                val _columnsVodItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsVodItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsVodItems.put("categoryId", TableInfo.Column("categoryId", "TEXT", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsVodItems.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsVodItems.put("iconUrl", TableInfo.Column("iconUrl", "TEXT", false, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsVodItems.put("description", TableInfo.Column("description", "TEXT", false,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsVodItems.put("synopsis", TableInfo.Column("synopsis", "TEXT", false, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsVodItems.put("rating", TableInfo.Column("rating", "TEXT", false, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsVodItems.put("year", TableInfo.Column("year", "INTEGER", false, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsVodItems.put("addedDate", TableInfo.Column("addedDate", "INTEGER", false, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsVodItems.put("containerExtension",
                        TableInfo.Column("containerExtension", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsVodItems.put("streamUrl", TableInfo.Column("streamUrl", "TEXT", false, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsVodItems.put("syncId", TableInfo.Column("syncId", "INTEGER", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsVodItems.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysVodItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesVodItems: MutableSet<TableInfo.Index> = mutableSetOf()
                // TableInfo.Index takes a name, a unique flag, the column list and one sort order
                // per column. Each entry mirrors one CREATE INDEX above: non-unique, ascending on
                // every column, with the same name and column order. Swapping categoryId and name
                // would describe a different index and fail the check.
                _indicesVodItems.add(TableInfo.Index("index_vod_items_categoryId_addedDate_name",
                        false, listOf("categoryId", "addedDate", "name"), listOf("ASC", "ASC",
                        "ASC")))
                _indicesVodItems.add(TableInfo.Index("index_vod_items_categoryId_name", false,
                        listOf("categoryId", "name"), listOf("ASC", "ASC")))
                _indicesVodItems.add(TableInfo.Index("index_vod_items_categoryId_year_name", false,
                        listOf("categoryId", "year", "name"), listOf("ASC", "ASC", "ASC")))
                _indicesVodItems.add(TableInfo.Index("index_vod_items_categoryId_rating_name", false,
                        listOf("categoryId", "rating", "name"), listOf("ASC", "ASC", "ASC")))
                _indicesVodItems.add(TableInfo.Index("index_vod_items_name", false, listOf("name"),
                        listOf("ASC")))
                _indicesVodItems.add(TableInfo.Index("index_vod_items_synopsis", false,
                        listOf("synopsis"), listOf("ASC")))
                val _infoVodItems: TableInfo = TableInfo("vod_items", _columnsVodItems,
                        _foreignKeysVodItems, _indicesVodItems)
                val _existingVodItems: TableInfo = TableInfo.read(connection, "vod_items")
                if (!_infoVodItems.equals(_existingVodItems)) {
                    return ValidationResult(false,
                            """
                                    |vod_items(com.belmetix.iptv.unified.db.VodItemEntity).
                                    | Expected:
                                    |""".trimMargin() + _infoVodItems + """
                                    |
                                    | Found:
                                    |""".trimMargin() + _existingVodItems)
                }
                // The series category table is checked with the same four columns as the VOD and
                // live category tables.
                val _columnsSeriesCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsSeriesCategories.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesCategories.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER",
                        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesCategories.put("isHidden", TableInfo.Column("isHidden", "INTEGER",
                        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysSeriesCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesSeriesCategories: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoSeriesCategories: TableInfo = TableInfo("series_categories",
                        _columnsSeriesCategories, _foreignKeysSeriesCategories,
                        _indicesSeriesCategories)
                val _existingSeriesCategories: TableInfo = TableInfo.read(connection,
                        "series_categories")
                if (!_infoSeriesCategories.equals(_existingSeriesCategories)) {
                    return ValidationResult(false,
                            """
                                    |series_categories(com.belmetix.iptv.unified.db.SeriesCategoryEntity).
                                    | Expected:
                                    |""".trimMargin() + _infoSeriesCategories + """
                                    |
                                    | Found:
                                    |""".trimMargin() + _existingSeriesCategories)
                }
                // Checked the same way as vod_items, except that the expected map has no
                // containerExtension or streamUrl entries. Adding either column to series_items on
                // disk alone would make validation fail.
                val _columnsSeriesItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsSeriesItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesItems.put("categoryId", TableInfo.Column("categoryId", "TEXT", true,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesItems.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesItems.put("iconUrl", TableInfo.Column("iconUrl", "TEXT", false, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesItems.put("description", TableInfo.Column("description", "TEXT", false,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesItems.put("synopsis", TableInfo.Column("synopsis", "TEXT", false, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesItems.put("rating", TableInfo.Column("rating", "TEXT", false, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesItems.put("year", TableInfo.Column("year", "INTEGER", false, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesItems.put("addedDate", TableInfo.Column("addedDate", "INTEGER", false,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesItems.put("syncId", TableInfo.Column("syncId", "INTEGER", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesItems.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysSeriesItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesSeriesItems: MutableSet<TableInfo.Index> = mutableSetOf()
                // The six expected indexes match the series_items CREATE INDEX statements one for
                // one, each with the same column order and ascending sort.
                _indicesSeriesItems.add(TableInfo.Index("index_series_items_categoryId_addedDate_name",
                        false, listOf("categoryId", "addedDate", "name"), listOf("ASC", "ASC",
                        "ASC")))
                _indicesSeriesItems.add(TableInfo.Index("index_series_items_categoryId_name", false,
                        listOf("categoryId", "name"), listOf("ASC", "ASC")))
                _indicesSeriesItems.add(TableInfo.Index("index_series_items_categoryId_year_name",
                        false, listOf("categoryId", "year", "name"), listOf("ASC", "ASC", "ASC")))
                _indicesSeriesItems.add(TableInfo.Index("index_series_items_categoryId_rating_name",
                        false, listOf("categoryId", "rating", "name"), listOf("ASC", "ASC", "ASC")))
                _indicesSeriesItems.add(TableInfo.Index("index_series_items_name", false,
                        listOf("name"), listOf("ASC")))
                _indicesSeriesItems.add(TableInfo.Index("index_series_items_synopsis", false,
                        listOf("synopsis"), listOf("ASC")))
                val _infoSeriesItems: TableInfo = TableInfo("series_items", _columnsSeriesItems,
                        _foreignKeysSeriesItems, _indicesSeriesItems)
                val _existingSeriesItems: TableInfo = TableInfo.read(connection, "series_items")
                if (!_infoSeriesItems.equals(_existingSeriesItems)) {
                    return ValidationResult(false,
                            """
                                    |series_items(com.belmetix.iptv.unified.db.SeriesItemEntity).
                                    | Expected:
                                    |""".trimMargin() + _infoSeriesItems + """
                                    |
                                    | Found:
                                    |""".trimMargin() + _existingSeriesItems)
                }
                // Five columns and no indexes are expected. seasonNumber and sortOrder are both
                // required integers, and seriesId is required text.
                val _columnsSeriesSeasons: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsSeriesSeasons.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesSeasons.put("seriesId", TableInfo.Column("seriesId", "TEXT", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesSeasons.put("seasonNumber", TableInfo.Column("seasonNumber",
                        "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesSeasons.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesSeasons.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER",
                        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysSeriesSeasons: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesSeriesSeasons: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoSeriesSeasons: TableInfo = TableInfo("series_seasons", _columnsSeriesSeasons,
                        _foreignKeysSeriesSeasons, _indicesSeriesSeasons)
                val _existingSeriesSeasons: TableInfo = TableInfo.read(connection, "series_seasons")
                if (!_infoSeriesSeasons.equals(_existingSeriesSeasons)) {
                    return ValidationResult(false,
                            """
                                    |series_seasons(com.belmetix.iptv.unified.db.SeriesSeasonEntity).
                                    | Expected:
                                    |""".trimMargin() + _infoSeriesSeasons + """
                                    |
                                    | Found:
                                    |""".trimMargin() + _existingSeriesSeasons)
                }
                // Eleven columns are expected, of which only id, seriesId, seasonNumber,
                // episodeNumber, title and sortOrder are NOT NULL.
                val _columnsSeriesEpisodes: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsSeriesEpisodes.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesEpisodes.put("seriesId", TableInfo.Column("seriesId", "TEXT", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesEpisodes.put("seasonNumber", TableInfo.Column("seasonNumber",
                        "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesEpisodes.put("episodeNumber", TableInfo.Column("episodeNumber",
                        "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesEpisodes.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesEpisodes.put("synopsis", TableInfo.Column("synopsis", "TEXT", false, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesEpisodes.put("rating", TableInfo.Column("rating", "TEXT", false, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesEpisodes.put("containerExtension",
                        TableInfo.Column("containerExtension", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesEpisodes.put("streamUrl", TableInfo.Column("streamUrl", "TEXT", false,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesEpisodes.put("iconUrl", TableInfo.Column("iconUrl", "TEXT", false, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSeriesEpisodes.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER",
                        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysSeriesEpisodes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesSeriesEpisodes: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoSeriesEpisodes: TableInfo = TableInfo("series_episodes",
                        _columnsSeriesEpisodes, _foreignKeysSeriesEpisodes, _indicesSeriesEpisodes)
                val _existingSeriesEpisodes: TableInfo = TableInfo.read(connection,
                        "series_episodes")
                if (!_infoSeriesEpisodes.equals(_existingSeriesEpisodes)) {
                    return ValidationResult(false,
                            """
                                    |series_episodes(com.belmetix.iptv.unified.db.SeriesEpisodeEntity).
                                    | Expected:
                                    |""".trimMargin() + _infoSeriesEpisodes + """
                                    |
                                    | Found:
                                    |""".trimMargin() + _existingSeriesEpisodes)
                }
                // Here the primary key sits on vodId rather than on a column named id, so position
                // 1 appears on the vodId entry and every other column has 0.
                val _columnsFavoriteVod: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsFavoriteVod.put("vodId", TableInfo.Column("vodId", "TEXT", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsFavoriteVod.put("providerId", TableInfo.Column("providerId", "TEXT", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFavoriteVod.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsFavoriteVod.put("iconUrl", TableInfo.Column("iconUrl", "TEXT", false, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFavoriteVod.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysFavoriteVod: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesFavoriteVod: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoFavoriteVod: TableInfo = TableInfo("favorite_vod", _columnsFavoriteVod,
                        _foreignKeysFavoriteVod, _indicesFavoriteVod)
                val _existingFavoriteVod: TableInfo = TableInfo.read(connection, "favorite_vod")
                if (!_infoFavoriteVod.equals(_existingFavoriteVod)) {
                    return ValidationResult(false,
                            """
                                    |favorite_vod(com.belmetix.iptv.unified.db.FavoriteVodEntity).
                                    | Expected:
                                    |""".trimMargin() + _infoFavoriteVod + """
                                    |
                                    | Found:
                                    |""".trimMargin() + _existingFavoriteVod)
                }
                // Same five-column check as favorite_vod, with seriesId as the single key column.
                val _columnsFavoriteSeries: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsFavoriteSeries.put("seriesId", TableInfo.Column("seriesId", "TEXT", true, 1,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFavoriteSeries.put("providerId", TableInfo.Column("providerId", "TEXT", true,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFavoriteSeries.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsFavoriteSeries.put("iconUrl", TableInfo.Column("iconUrl", "TEXT", false, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFavoriteSeries.put("createdAt", TableInfo.Column("createdAt", "INTEGER",
                        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysFavoriteSeries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesFavoriteSeries: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoFavoriteSeries: TableInfo = TableInfo("favorite_series",
                        _columnsFavoriteSeries, _foreignKeysFavoriteSeries, _indicesFavoriteSeries)
                val _existingFavoriteSeries: TableInfo = TableInfo.read(connection, "favorite_series")
                if (!_infoFavoriteSeries.equals(_existingFavoriteSeries)) {
                    return ValidationResult(false,
                            """
                                    |favorite_series(com.belmetix.iptv.unified.db.FavoriteSeriesEntity).
                                    | Expected:
                                    |""".trimMargin() + _infoFavoriteSeries + """
                                    |
                                    | Found:
                                    |""".trimMargin() + _existingFavoriteSeries)
                }
                // Same five-column check again, with channelId as the single key column.
                val _columnsFavoriteChannels: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsFavoriteChannels.put("channelId", TableInfo.Column("channelId", "TEXT", true,
                        1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFavoriteChannels.put("providerId", TableInfo.Column("providerId", "TEXT",
                        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFavoriteChannels.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsFavoriteChannels.put("iconUrl", TableInfo.Column("iconUrl", "TEXT", false, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFavoriteChannels.put("createdAt", TableInfo.Column("createdAt", "INTEGER",
                        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysFavoriteChannels: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesFavoriteChannels: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoFavoriteChannels: TableInfo = TableInfo("favorite_channels",
                        _columnsFavoriteChannels, _foreignKeysFavoriteChannels,
                        _indicesFavoriteChannels)
                val _existingFavoriteChannels: TableInfo = TableInfo.read(connection,
                        "favorite_channels")
                if (!_infoFavoriteChannels.equals(_existingFavoriteChannels)) {
                    return ValidationResult(false,
                            """
                                    |favorite_channels(com.belmetix.iptv.unified.db.FavoriteChannelEntity).
                                    | Expected:
                                    |""".trimMargin() + _infoFavoriteChannels + """
                                    |
                                    | Found:
                                    |""".trimMargin() + _existingFavoriteChannels)
                }
                // The live category table is checked with the same four-column shape as the other
                // two category tables.
                val _columnsLiveCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsLiveCategories.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsLiveCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsLiveCategories.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER",
                        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLiveCategories.put("isHidden", TableInfo.Column("isHidden", "INTEGER", true,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysLiveCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesLiveCategories: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoLiveCategories: TableInfo = TableInfo("live_categories",
                        _columnsLiveCategories, _foreignKeysLiveCategories, _indicesLiveCategories)
                val _existingLiveCategories: TableInfo = TableInfo.read(connection,
                        "live_categories")
                if (!_infoLiveCategories.equals(_existingLiveCategories)) {
                    return ValidationResult(false,
                            """
                                    |live_categories(com.belmetix.iptv.unified.db.LiveCategoryEntity).
                                    | Expected:
                                    |""".trimMargin() + _infoLiveCategories + """
                                    |
                                    | Found:
                                    |""".trimMargin() + _existingLiveCategories)
                }
                // Twelve columns are expected. streamUrl, nowTitle and nextTitle must be NOT NULL,
                // while iconUrl, epgChannelId and the now and next time and description columns
                // must be nullable.
                val _columnsLiveChannels: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsLiveChannels.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsLiveChannels.put("categoryId", TableInfo.Column("categoryId", "TEXT", true,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLiveChannels.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsLiveChannels.put("iconUrl", TableInfo.Column("iconUrl", "TEXT", false, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLiveChannels.put("epgChannelId", TableInfo.Column("epgChannelId", "TEXT",
                        false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLiveChannels.put("nowTitle", TableInfo.Column("nowTitle", "TEXT", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLiveChannels.put("nowTime", TableInfo.Column("nowTime", "TEXT", false, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLiveChannels.put("nowDescription", TableInfo.Column("nowDescription", "TEXT",
                        false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLiveChannels.put("nextTitle", TableInfo.Column("nextTitle", "TEXT", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLiveChannels.put("nextTime", TableInfo.Column("nextTime", "TEXT", false, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLiveChannels.put("streamUrl", TableInfo.Column("streamUrl", "TEXT", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLiveChannels.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysLiveChannels: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesLiveChannels: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoLiveChannels: TableInfo = TableInfo("live_channels", _columnsLiveChannels,
                        _foreignKeysLiveChannels, _indicesLiveChannels)
                val _existingLiveChannels: TableInfo = TableInfo.read(connection, "live_channels")
                if (!_infoLiveChannels.equals(_existingLiveChannels)) {
                    return ValidationResult(false,
                            """
                                    |live_channels(com.belmetix.iptv.unified.db.LiveChannelEntity).
                                    | Expected:
                                    |""".trimMargin() + _infoLiveChannels + """
                                    |
                                    | Found:
                                    |""".trimMargin() + _existingLiveChannels)
                }
                // Six columns and no indexes are expected. startMillis and stopMillis must both be
                // required INTEGER columns.
                val _columnsLiveProgrammes: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsLiveProgrammes.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsLiveProgrammes.put("channelId", TableInfo.Column("channelId", "TEXT", true,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLiveProgrammes.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsLiveProgrammes.put("description", TableInfo.Column("description", "TEXT",
                        false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLiveProgrammes.put("startMillis", TableInfo.Column("startMillis", "INTEGER",
                        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsLiveProgrammes.put("stopMillis", TableInfo.Column("stopMillis", "INTEGER",
                        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysLiveProgrammes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesLiveProgrammes: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoLiveProgrammes: TableInfo = TableInfo("live_programmes",
                        _columnsLiveProgrammes, _foreignKeysLiveProgrammes, _indicesLiveProgrammes)
                val _existingLiveProgrammes: TableInfo = TableInfo.read(connection,
                        "live_programmes")
                if (!_infoLiveProgrammes.equals(_existingLiveProgrammes)) {
                    return ValidationResult(false,
                            """
                                    |live_programmes(com.belmetix.iptv.unified.db.LiveProgrammeEntity).
                                    | Expected:
                                    |""".trimMargin() + _infoLiveProgrammes + """
                                    |
                                    | Found:
                                    |""".trimMargin() + _existingLiveProgrammes)
                }
                // key and value are both NOT NULL text. In CREATE TABLE the name key is wrapped in
                // backticks because KEY is an SQL keyword, while here it is only a map key and a
                // string argument.
                val _columnsSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsSettings.put("key", TableInfo.Column("key", "TEXT", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsSettings.put("value", TableInfo.Column("value", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesSettings: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoSettings: TableInfo = TableInfo("settings", _columnsSettings,
                        _foreignKeysSettings, _indicesSettings)
                val _existingSettings: TableInfo = TableInfo.read(connection, "settings")
                if (!_infoSettings.equals(_existingSettings)) {
                    return ValidationResult(false,
                            """
                                    |settings(com.belmetix.iptv.unified.db.SettingsEntity).
                                    | Expected:
                                    |""".trimMargin() + _infoSettings + """
                                    |
                                    | Found:
                                    |""".trimMargin() + _existingSettings)
                }
                // Fifteen columns are expected. progress must read back with REAL affinity, and if
                // it were declared as INTEGER on disk this table would fail the check.
                val _columnsDownloads: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsDownloads.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloads.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloads.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloads.put("remoteUrl", TableInfo.Column("remoteUrl", "TEXT", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloads.put("localPath", TableInfo.Column("localPath", "TEXT", false, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloads.put("progress", TableInfo.Column("progress", "REAL", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloads.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloads.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloads.put("seriesId", TableInfo.Column("seriesId", "TEXT", false, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloads.put("seasonNumber", TableInfo.Column("seasonNumber", "INTEGER",
                        false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloads.put("episodeNumber", TableInfo.Column("episodeNumber", "INTEGER",
                        false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloads.put("errorMessage", TableInfo.Column("errorMessage", "TEXT", false,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloads.put("totalSize", TableInfo.Column("totalSize", "INTEGER", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloads.put("downloadedSize", TableInfo.Column("downloadedSize", "INTEGER",
                        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloads.put("iconUrl", TableInfo.Column("iconUrl", "TEXT", false, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysDownloads: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesDownloads: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoDownloads: TableInfo = TableInfo("downloads", _columnsDownloads,
                        _foreignKeysDownloads, _indicesDownloads)
                val _existingDownloads: TableInfo = TableInfo.read(connection, "downloads")
                if (!_infoDownloads.equals(_existingDownloads)) {
                    return ValidationResult(false,
                            """
                                    |downloads(com.belmetix.iptv.unified.db.DownloadEntity).
                                    | Expected:
                                    |""".trimMargin() + _infoDownloads + """
                                    |
                                    | Found:
                                    |""".trimMargin() + _existingDownloads)
                }
                // Reached only when all fifteen comparisons matched. The null second argument
                // means there is no error message to report.
                return ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    /**
     * Builds the tracker that records writes to the listed tables, so that observers of those
     * tables can be told to reload.
     */
    protected override fun createInvalidationTracker(): InvalidationTracker {
        // Both maps are empty because there are no FTS shadow tables to map onto content tables
        // and no views whose underlying tables need tracking.
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        // The fifteen names must match the created table names exactly. A table left out of this
        // list could still be queried, but writes to it would not reach observers through this
        // tracker.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "provider_config",
                "vod_categories", "vod_items", "series_categories", "series_items", "series_seasons",
                "series_episodes", "favorite_vod", "favorite_series", "favorite_channels",
                "live_categories", "live_channels", "live_programmes", "settings", "downloads")
    }

    /**
     * Deletes every row from the fifteen tables while keeping their definitions and indexes, and
     * leaves room_master_table untouched. The false argument says there are no foreign keys to
     * handle, which matches the empty foreign-key sets used in validation.
     */
    @Suppress("RemoveDefaultValue", "RemoveRedundantQualifierName")
    public override fun clearAllTables() {
        super.performClear(false, "provider_config", "vod_categories", "vod_items",
                "series_categories", "series_items", "series_seasons", "series_episodes",
                "favorite_vod", "favorite_series", "favorite_channels", "live_categories",
                "live_channels", "live_programmes", "settings", "downloads")
    }

    /**
     * Maps the DAO type to the list of converter classes it requires, as reported by
     * TvDatabaseDao_Impl, so the database knows which converters that DAO needs.
     */
    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        _typeConvertersMap.put(TvDatabaseDao::class, TvDatabaseDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    /**
     * No auto-migration specs are declared here, so the returned set is empty.
     */
    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
    }

    /**
     * Returns an empty list because no automatic migrations are defined in this class. None of the
     * version steps up to 11 come from this method.
     */
    public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
            AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    /**
     * Returns the lazily built DAO. The first call constructs it, and every later call receives
     * that same object.
     */
    public override fun dao(): TvDatabaseDao = _tvDatabaseDao.value
}
