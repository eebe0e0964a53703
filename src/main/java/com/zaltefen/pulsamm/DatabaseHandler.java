/*
 * Keeps the app's local SQLite store: it builds the full schema and seed product rows on first
 * use, migrates older schemas step by step, and offers small helpers that read or write one row at
 * a time. Most helpers use the setting table as a name-to-value store keyed by nama. Each lookup
 * returns the isi of one named row, or a fixed default when the row is missing, holds null or the
 * query throws. Every helper opens the database, runs one statement or query and closes it again,
 * so no cursor or connection outlives a call. Triggers copy each insert into transaksi, and each
 * change to its info, into the status table, and getMaxId proposes the next transaksi id.
 */
package com.zaltefen.pulsamm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper runs onCreate when the database has no schema yet and onUpgrade when its stored
 * version is below DATABASE_VERSION; the constructor only records name and version, so neither
 * runs until the first get...Database call.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
  // All Static variables
  // Database Version
  private static final int DATABASE_VERSION = 10;
  // Database Name
  private static final String DATABASE_NAME = "milanoapp";
  private static final String dbPath = Environment.getExternalStorageDirectory().toString() + File.separator + "MILANOAPP";
    /**
     * Passing null as the factory makes SQLite use its default cursor factory.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
      // nama is the primary key, so each setting name holds exactly one value and every
      // insert-or-replace on it overwrites the earlier one.
      String CREATE_SETTING_TABLE = "CREATE TABLE setting ("+  "[nama] varchar(50) primary key,"
                        + "[isi] varchar(250))";
      // An integer primary key makes id the rowid; the text columns default to empty strings and
      // waktu to local time at insert.
      String CREATE_TRANSAKSI_TABLE = "CREATE TABLE transaksi(" +
          "[id] integer primary key, [jenis] varchar(50), [nomor] varchar(100),[denom] varchar(200)," +
          "[status] varchar(100) default 'pending',[info] varchar(3000) default '',[trx_id] varchar(100) default ''," +
          "[info1] varchar(3000) default '',[info2] varchar(3000) default '',[hppel] varchar(500) default '',"+
          "[waktu] timestamp default (datetime('now','localtime')))";
      String CREATE_INX_TRANSAKSI_TABLE0 = "CREATE INDEX if not exists [idxtrx_jenis] ON [transaksi] ([jenis])";
      // The composite index serves lookups that filter on nomor first, then optionally denom,
      // status and trx_id in that order.
      String CREATE_INX_TRANSAKSI_TABLE1 = "CREATE INDEX if not exists [idxtrx_nomor] ON [transaksi] ([nomor],[denom],[status],[trx_id])";

      String CREATE_PIN_TABLE = "CREATE TABLE pin (" +"[nama] TEXT PRIMARY KEY)";
      // The key on jenis and idpel lets one customer id be stored once per jenis rather than once
      // overall.
      String CREATE_PELANGGAN_TABLE = "CREATE TABLE pelanggan " +
          "([jenis] varchar(20)," +
          "[idpel] varchar(50)," +
          "[waktu] timestamp default (datetime('now','localtime')), PRIMARY KEY (jenis,idpel))";
      String CREATE_HPPEL_TABLE = "CREATE TABLE hppel " +
          "([nomor] varchar(50) PRIMARY KEY,"+
          "[waktu] timestamp default (datetime('now','localtime')))";
      // waktu is the key, so two deposits that both take the default time within the same second
      // collide on it.
      String CREATE_DEPOSIT_TABLE = "CREATE TABLE deposit ("+
          "[waktu] timestamp primary key default(datetime('now','localtime'))," +
          "[nominal] varchar(50)," +
          "[expired] timestamp," +
          "[trx_id] varchar(20)," +
          "[info] varchar(30))";
      // nama is the key, while perintah may repeat; several seed rows below share one perintah
      // under different names.
      String CREATE_PRODUK_TABLE = "CREATE TABLE produk " +
          "(nama varchar(500) PRIMARY KEY," +
          "perintah TEXT,"+
          "jenis TEXT,"+
          "jml INTEGER default 0)";
      String CREATE_KOMPLAIN_TABLE = "CREATE TABLE komplain (trx_id varchar(200) PRIMARY KEY,"+
          "[pesan] varchar(500),"+
          "[balasan] varchar(500),"+
          "[waktu] timestamp default (datetime('now','localtime')))";
      // Keyed by jenis, idpel and denom, so one customer id can be saved once per denom; with
      // denom left at '' there is one plain favourite per jenis and idpel.
      String CREATE_FAVORIT_TABLE = "CREATE TABLE favorit ("+
          "[nama] varchar(100),"+
          "[jenis] varchar(500), "+
          "[idpel] varchar(100), "+
          "[denom] varchar(100) default '', "+
          "[hppel] varchar(100) default '081', "+
          "PRIMARY KEY (jenis,idpel,denom))";
      // voucher rows are keyed by jenis and vcr, so the same vcr text may appear under different
      // jenis values.
      String CREATE_VOUCHER_TABLE = "CREATE TABLE voucher (" +
          "[jenis] varchar (50),"+
          "[sn] varchar(500)," +
          "[vcr] varchar(500)," +
          "[trx_id] varchar(200)," +
          "[status] varchar(50) default '-',"+
          "[waktu] timestamp  default (datetime('now','localtime'))," +
          "[info] varchar(500), " +
          "PRIMARY KEY (jenis,vcr))";
      // status is keyed by the pair status and info, not by id, so two transactions with an
      // identical status and info pair share one row, and the later write takes it over.
      String CREATE_STATUS_TABLE = "CREATE TABLE status(" +
          "[id] integer ," +
          "[status] varchar(100) default 'pending'," +
          "[info] varchar(3000) default ''," +
          "[waktu] timestamp default (datetime('now','localtime')), PRIMARY KEY([status],[info]))";
      // The descending index on waktu supports reading status rows newest first.
      String CREATE_INX_STATUS_TABLE1 = "CREATE INDEX if not exists [idx_status] ON [status] ([waktu] DESC)";
      // Each new transaksi row is copied into status; for example, inserting id 7 as pending with
      // empty info adds the row (7, pending, ''), and inserting id 8 with the same status and info
      // replaces it with (8, pending, '').
      String CREATE_TRIG_STATUS_TABLE = "CREATE TRIGGER if not exists [trigStatus] AFTER INSERT ON [transaksi] FOR EACH ROW BEGIN "+
        "INSERT OR REPLACE INTO status(id,status,info) VALUES (NEW.[id],NEW.[status], NEW.[info]); END;";
      // Fires only when info changes, so updates that touch status alone leave the status table as
      // it was; a comparison involving NULL is not true in SQL, so a change to or from NULL info
      // is not copied either.
      String CREATE_TRIG_STATAU_TABLE = "CREATE TRIGGER if not exists [trigStatusAU] AFTER UPDATE ON [transaksi] FOR EACH ROW WHEN (OLD.info!=NEW.info) BEGIN "+
        "INSERT OR REPLACE INTO status(id,status,info) VALUES (NEW.[id],NEW.[status], NEW.[info]); END;";
      // historitrx repeats the transaksi columns and defaults, but no trigger or index is attached
      // to it.
      String CREATE_HISTORITRX_TABLE = "CREATE TABLE historitrx(" +
              "[id] integer primary key, [jenis] varchar(50), [nomor] varchar(100),[denom] varchar(200)," +
              "[status] varchar(100) default 'pending',[info] varchar(3000) default '',[trx_id] varchar(100) default ''," +
              "[info1] varchar(3000) default '',[info2] varchar(3000) default '',[hppel] varchar(500) default '',"+
              "[waktu] timestamp default (datetime('now','localtime')))";
      //create table in db
      db.execSQL(CREATE_SETTING_TABLE);
      // transaksi must exist before the two indexes built on it in the next steps and before the
      // triggers on it further down.
      db.execSQL(CREATE_TRANSAKSI_TABLE);
      db.execSQL(CREATE_INX_TRANSAKSI_TABLE0);
      db.execSQL(CREATE_INX_TRANSAKSI_TABLE1);
      db.execSQL(CREATE_PIN_TABLE);
      db.execSQL(CREATE_PELANGGAN_TABLE);
      db.execSQL(CREATE_HPPEL_TABLE);
      db.execSQL(CREATE_DEPOSIT_TABLE);
      // After all tables exist, the default product rows are seeded with insert or replace keyed
      // by nama, leaving jml at its default 0; 'BPJS Kesehatan ' with a trailing space is a
      // different nama from 'BPJS Kesehatan', so both rows are kept.
      db.execSQL(CREATE_PRODUK_TABLE);
      db.execSQL(CREATE_KOMPLAIN_TABLE);
      db.execSQL(CREATE_FAVORIT_TABLE);
      db.execSQL(CREATE_VOUCHER_TABLE);
      // status is created before its index and before the triggers that write into it.
      db.execSQL(CREATE_STATUS_TABLE);
      db.execSQL(CREATE_INX_STATUS_TABLE1);
      db.execSQL(CREATE_TRIG_STATUS_TABLE);
      db.execSQL(CREATE_TRIG_STATAU_TABLE);
      db.execSQL(CREATE_HISTORITRX_TABLE);
      //insert default produk
      db.execSQL("insert or replace into produk (perintah,nama,jenis) "+
        " select 'PLN','PLN Tagihan','pln' "+
        " UNION ALL select 'TELKOM','TELKOM','pulsa pascabayar' "+
        " UNION ALL select 'HALO','TELKOMSEL HALO','pulsa pascabayar' "+
        " UNION ALL select 'XPLOR','XL XPLOR','pulsa pascabayar' "+
        " UNION ALL select 'ESIA','ESIA','pulsa pascabayar' "+
        " UNION ALL select 'SMARTFRENPASCA','SMARTFREN','pulsa pascabayar' "+
        " UNION ALL select 'THREEPASCA','THREE','pulsa pascabayar' "+
        " UNION ALL select 'PSNBYRU','PSN/BYRU','pulsa pascabayar' "+
        " UNION ALL select 'BAF','Bussan Auto Finance','multifinance' "+
        " UNION ALL select 'WOM','Wahana Ottomitra Multiartha(WOM)','multifinance' "+
        " UNION ALL select 'MCF','Mega Central Finance','multifinance' "+
        " UNION ALL select 'MAF','Mega Auto Finance','multifinance' "+
        " UNION ALL select 'ADIRAF','Adira Finance','multifinance' "+
        " UNION ALL select 'FIF','FIF','multifinance' "+
        " UNION ALL select 'ANZPL','ANZ PL','multifinance' "+
        " UNION ALL select 'CITIBANKEASYPAY','CITIBANK PL','multifinance' "+
        " UNION ALL select 'CITIBANKREADYCASH','CITIBANK READY CASH','multifinance' "+
        " UNION ALL select 'KTAPERMATA','KTA MANDIRI','multifinance' "+
        " UNION ALL select 'INDOVISION','Indovision','tv kabel'"+
        " UNION ALL select 'TELKOM','TELKOMVISION','tv kabel'"+
        " UNION ALL select 'TELKOM','Yes TV','tv kabel'"+
        " UNION ALL select 'AORATV','Aora TV','tv kabel'"+
        " UNION ALL select 'OKEVISION','OKEVISION','tv kabel'"+
        " UNION ALL select 'TOPTV','TOPTV','tv kabel'"+
        " UNION ALL select 'NEXMEDIA','NEXMEDIA TV','tv kabel'"+
        " UNION ALL select 'BIGTV','BIG TV','tv kabel'"+
        " UNION ALL select 'INNOVATE','INNOVATE','tv kabel'"+
        " UNION ALL select 'TELKOM','INDIHOME','tv kabel'"+
        " UNION ALL select 'FIRSTMEDIA','FIRSTMEDIA','tv kabel'"+
        " UNION ALL select 'CENTRINNET','CENTRINNET','internet'"+
        " UNION ALL select 'INDOSATNET','INDOSATNET','internet'"+
        " UNION ALL select 'CBN','CBN','internet'"+
        " UNION ALL select 'TELKOM','SPEEDY','internet'"+
        " UNION ALL select 'PDAMPLJ','PDAM Jakarta Palyja','pdam' "+
        " UNION ALL select 'PDAMATR','PDAM Jakarta Aetra','pdam' "+
        " UNION ALL select 'PDAMBDG','PDAM Bandung','pdam' "+
        " UNION ALL select 'PDAMKBDG','PDAM Kab Bandung','pdam' "+
        " UNION ALL select 'PDAMMLG','PDAM Malang','pdam' "+
        " UNION ALL select 'PDAMKMLG','PDAM Kab. Malang','pdam' "+
        " UNION ALL select 'PDAMPLB','PDAM Palembang','pdam' "+
        " UNION ALL select 'PDAMJMB','PDAM Jambi','pdam' "+
        " UNION ALL select 'PDAMBDL','PDAM Lampung','pdam' "+
        " UNION ALL select 'PDAMBLP','PDAM Balikpapan','pdam' "+
        " UNION ALL select 'PDAMBYL','PDAM Boyolali','pdam' "+
        " UNION ALL select 'PDAMGRBK','PDAM Grobogan','pdam' "+
        " UNION ALL select 'PDAMKBRY','PDAM Kubu Raya','pdam' "+
        " UNION ALL select 'PDAMMND','PDAM Manado','pdam' "+
        " UNION ALL select 'PDAMPSM','PDAM Makassar','pdam' "+
        " UNION ALL select 'PDAMSMR','PDAM Semarang','pdam' "+
        " UNION ALL select 'PDAMKSMR','PDAM Kab. Semarang','pdam' "+
        " UNION ALL select 'PDAMCLP','PDAM Cilacap','pdam' "+
        " UNION ALL select 'PDAMMJK','PDAM Mojokerto','pdam' "+
        " UNION ALL select 'PDAMBNK','PDAM Bangkalan','pdam' "+
        " UNION ALL select 'PDAMKBN','PDAM Kebumen','pdam' "+
        " UNION ALL select 'PDAMPKL','PDAM Pekalongan','pdam' "+
        " UNION ALL select 'PDAMKGR','PDAM Karanganyar','pdam' "+
        " UNION ALL select 'PDAMSRG','PDAM Sragen','pdam' "+
        " UNION ALL select 'PDAMBJS','PDAM Banjarmasin','pdam' "+
        " UNION ALL select 'PDAMKDL','PDAM Kendal','pdam' "+
        " UNION ALL select 'PDAMMDN','PDAM Madiun','pdam' "+
        " UNION ALL select 'PDAMPRG','PDAM Purbalingga','pdam' "+
        " UNION ALL select 'PDAMBBS','PDAM Brebes','pdam' "+
        " UNION ALL select 'PDAMBLL','PDAM Buleleng','pdam' "+
        " UNION ALL select 'PDAMMTM','PDAM Giri Menang Mataram','pdam' "+
        " UNION ALL select 'PDAMPWJ','PDAM Purworejo','pdam' "+
        " UNION ALL select 'PDAMWGI','PDAM Wonogiri','pdam' "+
        " UNION ALL select 'PDAMLTG','PDAM Lombok Tengah','pdam' "+
        " UNION ALL select 'PDAMKSLM','PDAM Sleman','pdam' "+
        " UNION ALL select 'PDAMIBJ','PDAM Intan Banjar','pdam' "+
        " UNION ALL select 'PDAMBJR','PDAM Banjar','pdam' "+
        " UNION ALL select 'PDAMSTB','PDAM Situbondo','pdam' "+
        " UNION ALL select 'PDAMTMG','PDAM Temanggung','pdam' "+
        " UNION ALL select 'PDAMBRB','PDAM Barabai','pdam' "+
        " UNION ALL select 'PDAMKJBR','PDAM Jember','pdam' "+
        " UNION ALL select 'PDAMWSB','PDAM Wonosobo','pdam' "+
        " UNION ALL select 'PDAMSLT','PDAM Salatiga','pdam' "+
        " UNION ALL select 'PDAMRBG','PDAM Rembang','pdam' "+
        " UNION ALL select 'PDAMSRK','PDAM Surakarta','pdam' "+
        " UNION ALL select 'PDAMPBG','PDAM Probolinggo','pdam' "+
        " UNION ALL select 'PDAMKBDW','PDAM Kab. Bondowoso','pdam' "+
        " UNION ALL select 'PGN','GAS NEGARA','bpjsgas' "+
        " UNION ALL select 'BPJS','BPJS Kesehatan','bpjsgas'"+
        " UNION ALL select 'BPJSTK','BPJS Tenaga Kerja','bpjsgas' "+
        " UNION ALL select 'BPJS','BPJS Kesehatan ','asuransi'"+
        " UNION ALL select 'SINARMAS','SINAR MAS','asuransi'"+
        " UNION ALL select 'SINARMASLIFE','SINAR MAS LIFE','asuransi'"+
        " UNION ALL select 'AIA','AIA','asuransi'"+
        " UNION ALL select 'PRUDENTIAL','PRUDENTIAL','asuransi'"+
        " UNION ALL select 'AMERICANEXP','AMERICAN EXPRESS','kredit'"+
        " UNION ALL select 'ANZ','ANZ','kredit'"+
        " UNION ALL select 'BNI','BNI','kredit'"+
        " UNION ALL select 'BUKOPINBANK','BUKOPIN','kredit'"+
        " UNION ALL select 'CITIBANK','CITIBANK','kredit'"+
        " UNION ALL select 'DANAMONBANK','DANAMON','kredit'"+
        " UNION ALL select 'ICBBUMIPUTERA','ICB BUMIPUTERA','kredit'"+
        " UNION ALL select 'PANINBANK','PANIN','kredit'"+
        " UNION ALL select 'PERMATABANK','PERMATA','kredit'"+
        " UNION ALL select 'UOB','UOB','kredit'");
    }
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      //upgrade tabel komplain
      if (oldVersion==1 && newVersion!=1){
          // Migration blocks are cumulative: each tests oldVersion on its own, so an install at
          // version 1 runs every block in order up to the newest; this first one drops komplain
          // with all its rows and recreates it with the current columns.
          db.execSQL("drop table if exists komplain");
          db.execSQL("CREATE TABLE komplain (trx_id varchar(200) PRIMARY KEY,"+
              "[pesan] varchar(500),"+
              "[balasan] varchar(500),"+
              "[waktu] timestamp default (datetime('now','localtime')))");
      }
      //upgrade index pada transaksi jenis
      if (oldVersion<=2) db.execSQL("CREATE INDEX if not exists [idx_jenis] ON [transaksi] ([jenis])");
      //upgrade server, tabel favorit
      if (oldVersion<=3) {
        // Rewrites a URL prefix inside every setting value that contains it; the like filter
        // leaves all other values untouched.
        db.execSQL("UPDATE setting set isi= replace(isi,'http://203.0.113.10/','http://203.0.113.10:99/') where isi like '%http://203.0.113.10/%'");
        // This statement has no if-not-exists clause, so it expects favorit to be absent on
        // installs at version 3 or below.
        String CREATE_FAVORIT_TABLE = "CREATE TABLE favorit ("+
          "[nama] varchar(100),"+
          "[jenis] varchar(500), "+
          "[idpel] varchar(100), "+
          "[denom] varchar(100) default '', "+
          "[hppel] varchar(100) default '081', "+
          "PRIMARY KEY (jenis,idpel,denom))";
        db.execSQL(CREATE_FAVORIT_TABLE);
      }
      //upgrade else, kolom hppel
      if (oldVersion<=4) {
        // Columns added by alter table get no default here, so existing rows, and later rows
        // inserted without these columns, hold NULL instead of the '' that onCreate gives fresh
        // installs.
        db.execSQL("alter table transaksi add column [info1] varchar(3000)");
        db.execSQL("alter table transaksi add column [info2] varchar(3000)");
        db.execSQL("alter table transaksi add column [hppel] varchar(500)");
        // Creates the same composite index as onCreate, so upgraded and fresh installs query
        // transaksi the same way.
        db.execSQL("CREATE INDEX if not exists [idxtrx_nomor] ON [transaksi] ([nomor],[denom],[status],[trx_id])");
      }
      //upgrade baru untuk voucher
      if (oldVersion<=5) {
        // Same voucher schema as onCreate, created only for installs at version 5 or below.
        String CREATE_VOUCHER_TABLE = "CREATE TABLE voucher (" +
            "[jenis] varchar (50),"+
            "[sn] varchar(500)," +
            "[vcr] varchar(500)," +
            "[trx_id] varchar(200)," +
            "[status] varchar(50) default '-',"+
            "[waktu] timestamp default (datetime('now','localtime'))," +
            "[info] varchar(500), " +
            "PRIMARY KEY (jenis,vcr))";
        db.execSQL(CREATE_VOUCHER_TABLE);
      }
      // No block tests version 6, so an install at 6 starts here; insert or replace deletes and
      // rewrites rows whose nama already exists, which also resets their jml to the default 0.
      if (oldVersion<=7) {
        //insert default produk
        db.execSQL("insert or replace into produk (perintah,nama,jenis) "+
          " select 'ESIA','ESIA','pulsa pascabayar' "+
          " UNION ALL select 'SMARTFRENPASCA','SMARTFREN','pulsa pascabayar' "+
          " UNION ALL select 'THREEPASCA','THREE','pulsa pascabayar' "+
          " UNION ALL select 'PSNBYRU','PSN/BYRU','pulsa pascabayar' "+
          " UNION ALL select 'ANZPL','ANZ PL','multifinance' "+
          " UNION ALL select 'CITIBANKEASYPAY','CITIBANK PL','multifinance' "+
          " UNION ALL select 'CITIBANKREADYCASH','CITIBANK READY CASH','multifinance' "+
          " UNION ALL select 'KTAPERMATA','KTA MANDIRI','multifinance' "+
          " UNION ALL select 'TELKOM','INDIHOME','tv kabel'"+
          " UNION ALL select 'FIRSTMEDIA','FIRSTMEDIA','tv kabel'"+
          " UNION ALL select 'CENTRINNET','CENTRINNET','internet'"+
          " UNION ALL select 'INDOSATNET','INDOSATNET','internet'"+
          " UNION ALL select 'CBN','CBN','internet'"+
          " UNION ALL select 'TELKOM','SPEEDY','internet'"+
          " UNION ALL select 'BPJS','BPJS Kesehatan','bpjsgas'"+
          " UNION ALL select 'BPJS','BPJS Kesehatan ','asuransi'"+
          " UNION ALL select 'SINARMAS','SINAR MAS','asuransi'"+
          " UNION ALL select 'SINARMASLIFE','SINAR MAS LIFE','asuransi'"+
          " UNION ALL select 'AIA','AIA','asuransi'"+
          " UNION ALL select 'PRUDENTIAL','PRUDENTIAL','asuransi'"+
          " UNION ALL select 'AMERICANEXP','AMERICAN EXPRESS','kredit'"+
          " UNION ALL select 'ANZ','ANZ','kredit'"+
          " UNION ALL select 'BNI','BNI','kredit'"+
          " UNION ALL select 'BUKOPINBANK','BUKOPIN','kredit'"+
          " UNION ALL select 'CITIBANK','CITIBANK','kredit'"+
          " UNION ALL select 'DANAMONBANK','DANAMON','kredit'"+
          " UNION ALL select 'ICBBUMIPUTERA','ICB BUMIPUTERA','kredit'"+
          " UNION ALL select 'PANINBANK','PANIN','kredit'"+
          " UNION ALL select 'PERMATABANK','PERMATA','kredit'"+
          " UNION ALL select 'UOB','UOB','kredit'");
      }
        //create table in db
      if (oldVersion<10){
        // Schema matches onCreate so upgraded and fresh databases share the status table, its
        // triggers and historitrx.
        String CREATE_STATUS_TABLE = "CREATE TABLE status(" +
          "[id] integer ," +
          "[status] varchar(100) default 'pending'," +
          "[info] varchar(3000) default ''," +
          "[waktu] timestamp default (datetime('now','localtime')), PRIMARY KEY([status],[info]))";
        // The index, both triggers and their if-not-exists clauses repeat onCreate exactly.
        String CREATE_INX_STATUS_TABLE1 = "CREATE INDEX if not exists [idx_status] ON [status] ([waktu] DESC)";
        String CREATE_TRIG_STATUS_TABLE = "CREATE TRIGGER if not exists [trigStatus] AFTER INSERT ON [transaksi] FOR EACH ROW BEGIN "+
          "INSERT OR REPLACE INTO status(id,status,info) VALUES (NEW.[id],NEW.[status], NEW.[info]); END;";
        String CREATE_TRIG_STATAU_TABLE = "CREATE TRIGGER if not exists [trigStatusAU] AFTER UPDATE ON [transaksi] FOR EACH ROW WHEN (OLD.info!=NEW.info) BEGIN "+
          "INSERT OR REPLACE INTO status(id,status,info) VALUES (NEW.[id],NEW.[status], NEW.[info]); END;";
        // Unlike historitrx below, status is created without if not exists, so this block expects
        // no status table on installs below version 10.
        db.execSQL(CREATE_STATUS_TABLE);
        db.execSQL(CREATE_INX_STATUS_TABLE1);
        db.execSQL(CREATE_TRIG_STATUS_TABLE);
        db.execSQL(CREATE_TRIG_STATAU_TABLE);
        // The if-not-exists clause lets this step pass when historitrx is already present.
        db.execSQL("CREATE TABLE if not exists historitrx(" +
          "[id] integer primary key, [jenis] varchar(50), [nomor] varchar(100),[denom] varchar(200)," +
          "[status] varchar(100) default 'pending',[info] varchar(3000) default '',[trx_id] varchar(100) default ''," +
          "[info1] varchar(3000) default '',[info2] varchar(3000) default '',[hppel] varchar(500) default '',"+
          "[waktu] timestamp default (datetime('now','localtime')))");
      }
    }
    //manipulate database & table
    public void execQuery(String sql) {
        // Runs the caller's statement text as given and returns nothing; errors reach the caller,
        // and closing at the end means the next call reopens the database.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }
    //add Setting
    public void insertSetting(String nama,String isi){
        SQLiteDatabase db = this.getWritableDatabase();
        // Single quotes are doubled to stay inside the SQL literals, so O'Neil is stored as O'Neil
        // via 'O''Neil'; String.valueOf turns a null nama into the text null, while a null isi
        // throws before anything is written.
        db.execSQL("insert or replace into setting (nama,isi) values ('" + String.valueOf(nama).replace("'", "''")+ "','" +isi.replace("'", "''") + "')");
        db.close();
    }
    public void insertWktreg(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Stores UTC time from datetime('now'); getwktReg also measures against UTC 'now', so the
        // two stay consistent.
        db.execSQL("insert or replace into setting (nama,isi) values ('wktreg',(datetime('now')))");
        db.close();
    }
    /**
     * Reads one setting row and returns its isi; a missing row, a null value or any exception,
     * which is swallowed, all produce an empty string.
     */
    public String getTujuanMkiosHybrid(){
        String tujuan="";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery("select isi from setting where nama='MKIOSHYBRID'", null);
            if (c.moveToFirst()) {
                tujuan = c.getString(0);
            }
            else{tujuan="";}
            c.close();
            db.close();
        }catch (Exception e){
        }
        if (tujuan!=null) return tujuan;
        else return "";
    }
    /**
     * Same lookup pattern as getTujuanMkiosHybrid, for the passwordmasuk setting.
     */
    public String getPasswordMasuk(){
        String pass="";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery("select isi from setting where nama='passwordmasuk'", null);
            if (c.moveToFirst()) {
                pass = c.getString(0);
            }
            else{pass="";}
            c.close();
            db.close();
        }catch (Exception e){
        }
        if (pass!=null) return pass;
        else return "";
    }
    /**
     * Same lookup pattern, for the printer setting.
     */
    public String getPrinter(){
        String printer="";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery("select isi from setting where nama='printer'", null);
            if (c.moveToFirst()) {
                printer = c.getString(0);
            }
            else{printer="";}
            c.close();
            db.close();
        }catch (Exception e){
        }
        if (printer!=null) return printer;
        else return "";
    }
    // rows sorted by nama: password, user, zkey
    public String getPassword(){
        // Three slots for three names; nama is unique, so at most three rows come back and the
        // index never passes 2.
        String[] isi = new String[3];
        int x;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Sorting by nama gives password, user, zkey, so with all three present isi[0] is
            // password, isi[1] is user and isi[2] is zkey.
            Cursor c = db.rawQuery("select isi from setting where nama in ('password','user','zkey') order by nama asc", null);
            if (c.moveToFirst()) {
                x = 0;
                do {isi[x] = c.getString(0);x++;
                } while (c.moveToNext());
            }
            else{x=0;}
            c.close();
            db.close();
            // Any two of the three rows present return the marker string; one or zero rows fall
            // through to the empty string at the end.
            if (x==2){return "XTOKEN BELUM MASUKX";}
            else if (x==3){
                // With all three present, a null or empty zkey still returns the marker instead of
                // attempting decryption.
                if (isi[2]==null || isi[2].equals("")){return "XTOKEN BELUM MASUKX";}
                else{
                    // Passes the stored password value first, then user plus zkey and zkey
                    // doubled; for user ab and zkey cd the two built arguments are abcd and cdcd,
                    // and any exception from the call ends in the empty-string return.
                    return Enkrip.decryptAES128(isi[0],isi[1]+isi[2],isi[2]+isi[2]);
                }
            }
        }catch (Exception e){
        }
        return "";
    }
    public String getKonek(){
        String konek="";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // The loop keeps the last row read, but nama is unique, so at most one row exists.
            Cursor c = db.rawQuery("select isi from setting where nama='konek' ", null);
            if (c.moveToFirst()) {
                do {
                    konek = c.getString(0);
                } while (c.moveToNext());
            } else {
                konek = "";
            }
            c.close();
            db.close();
        }catch (Exception e){
            e.printStackTrace();
            konek = "";
        }
        if (konek!=null) return konek;
        else return "";
    }
    //get registrasi
    public int getwktReg() {
        Integer wktreg;
        try {
            // Opened writable because the method may delete rows below.
            SQLiteDatabase db = this.getWritableDatabase();
            // Yields the seconds left until 30 minutes after the stored wktreg time; stored 10
            // minutes ago gives 1800 minus 600, that is 1200, and stored 40 minutes ago gives
            // minus 600.
            Cursor c = db.rawQuery("select strftime('%s',isi)-strftime('%s','now','-30 minutes') from setting where nama='wktreg'", null);
            // -1 stays the result when no wktreg row exists.
            wktreg=-1;
            if (c.moveToFirst()) {
                wktreg = c.getInt(0);
                // Once the window has run out (0 or less) both wktreg and konek are removed, so
                // getKonek returns an empty string afterwards; an unparsable isi makes strftime
                // null, which getInt reads as 0 and so also triggers the delete.
                if (wktreg<1) db.execSQL("delete from setting where nama in ('wktreg','konek')");
            }
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            wktreg=-1;
        }
        if (wktreg!=null) return wktreg;
        else return -1;
    }
    public Boolean getprofil(){
        int x;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Only non-empty values count, and sorting by nama yields alamatprof, kecamatanprof,
            // kelurahanprof, kodeposprof, kotaprof, namaprof, provinsiprof, the same order as the
            // slots filled below.
            String query = "select isi from setting where nama in ('alamatprof','kecamatanprof','kelurahanprof','kodeposprof','kotaprof','namaprof','provinsiprof') and isi!='' order by nama asc";
            Cursor c = db.rawQuery(query, null);
            // A missing or empty field leaves fewer than seven rows, so the method returns false
            // without touching Profile.
            if (c.getCount()<7){
                c.close();
                db.close();
                return false;
            }
            String[] isi = new String[7];
            if (c.moveToFirst()) {
                x = 0;
                do {
                    isi[x] = c.getString(0);x++;
                } while (c.moveToNext());
            }
            // Profile's static fields are overwritten only when all seven values are present.
            Profile.alamat = isi[0];
            Profile.kec = isi[1];
            Profile.kel = isi[2];
            Profile.kodepos = isi[3];
            Profile.kota = isi[4];
            Profile.nama = isi[5];
            Profile.provinsi = isi[6];
            c.close();
            db.close();
            // Catches a nama made only of spaces, which the isi!='' filter lets through.
            if (Profile.nama.trim().equals("")) return false;
            else return true;
        } catch (Exception e) {
            return false;
        }
    }
    public String getCsum() {
        String ck = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Same lookup pattern, for the csum setting.
            Cursor c = db.rawQuery("select isi from setting where nama='csum'", null);
            if (c.moveToFirst()) {
                ck = c.getString(0);
            } else {
                ck  = "";
            }
            c.close();
            db.close();
        } catch (Exception e) {
        }
        if (ck != null) return ck;
        else return "";
    }
    public String getCekMD5() {
        String x = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Same lookup pattern, for the cek setting.
            Cursor c = db.rawQuery("select isi from setting where nama='cek'", null);
            if (c.moveToFirst()) {
                x = c.getString(0);
            } else {
                x  = "";
            }
            c.close();
            db.close();
        } catch (Exception e) {
        }
        if (x != null) return x;
        else return "";
    }
    public String getServer() {
        String x = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Same lookup pattern, for the server setting.
            Cursor c = db.rawQuery("select isi from setting where nama='server'", null);
            if (c.moveToFirst()) {
                x = c.getString(0);
            } else {
                x  = "";
            }
            c.close();
            db.close();
        } catch (Exception e) {
        }
        // An empty stored server is treated like a missing one and falls back to the built-in URL.
        if (x != null && !x.equals("")) return x;
        else return "http://203.0.113.10/h2h/?partner=SEMARANG";
    }
    public String getUser() {
        String x = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery("select isi from setting where nama='user'", null);
            if (c.moveToFirst()) {
                x = c.getString(0);
            } else {
                x  = "";
            }
            c.close();
            db.close();
        } catch (Exception e) {
        }
        if (x != null) return x;
        else return "";
    }   public String getMsisdn() {
        String x = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Same lookup pattern, for the msisdnk setting.
            Cursor c = db.rawQuery("select isi from setting where nama='msisdnk'", null);
            if (c.moveToFirst()) {
                x = c.getString(0);
            } else {
                x  = "";
            }
            c.close();
            db.close();
        } catch (Exception e) {
        }
        if (x != null) return x;
        else return "";
    }
    public String getPin() {
        String x = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Same lookup pattern, for the pink setting.
            Cursor c = db.rawQuery("select isi from setting where nama='pink'", null);
            if (c.moveToFirst()) {
                x = c.getString(0);
            } else {
                x  = "";
            }
            c.close();
            db.close();
        } catch (Exception e) {
        }
        if (x != null) return x;
        else return "";
    }
    public String getPasswordEnkrip() {
        String x = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Returns the stored password value as it is, without the decryption getPassword
            // applies.
            Cursor c = db.rawQuery("select isi from setting where nama='password'", null);
            if (c.moveToFirst()) {
                x = c.getString(0);
            } else {
                x  = "";
            }
            c.close();
            db.close();
        } catch (Exception e) {
        }
        if (x != null) return x;
        else return "";
    }
    public String getBankRek() {
        String x = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Same lookup pattern, for the bank setting.
            Cursor c = db.rawQuery("select isi from setting where nama='bank'", null);
            if (c.moveToFirst()) {
                x = c.getString(0);
            } else {
                x  = "";
            }
            c.close();
            db.close();
        } catch (Exception e) {
        }
        if (x != null) return x;
        else return "";
    }
    public String getQueryValue(String query) {
        String x = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Runs the caller's SQL as given and reads only the first column of the first row; no
            // rows, a null value or a failure give an empty string.
            Cursor c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                x = c.getString(0);
            } else {
                x  = "";
            }
            c.close();
            db.close();
        } catch (Exception e) {
        }
        if (x != null) return x;
        else return "";
    }
  //add Chalkey
    public String getChalkey() {
        String x = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Same lookup pattern, for the chalkey setting.
            Cursor c = db.rawQuery("select isi from setting where nama='chalkey'", null);
            if (c.moveToFirst()) {
                x = c.getString(0);
            } else {
                x  = "";
            }
            c.close();
            db.close();
        } catch (Exception e) {
        }
        if (x != null) return x;
        else return "";
    }
    public Boolean cekChalkey() {
        Boolean kembali=false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Matches only when the wchalkey stamp plus one day is still later than local now;
            // both sides use local time, so the window is a full 24 hours.
            String query="select isi from setting where nama='wchalkey' and datetime(isi,'1 day')>(datetime('now','localtime')) ";
            Cursor c = db.rawQuery(query, null);
            // Without a fresh stamp the chalkey row is cleared and the window restarts; a stamp 25
            // hours old returns true, one 3 hours old returns false.
            if (!c.moveToFirst()) {
                db.execSQL("delete from setting where nama='chalkey'");
                db.execSQL("insert or replace into setting (nama,isi) values ('wchalkey',datetime('now','localtime'))");
                kembali=true;
            }
            else{kembali=false;}
            c.close();
            db.close();
        } catch (Exception e) {
        }
        return kembali;
    }
    public String getMaxId() {
        // 1 is the result on failure or when the query returns nothing.
        String x = "1";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Takes the larger of max(id)+1, or 1 on an empty table, and the current epoch seconds
            // moved forward by seven hours; so ids follow that clock value while it is ahead, and
            // otherwise count up from the highest id.
            Cursor c = db.rawQuery("select max((select coalesce((max(id)+1),1) from transaksi),cast(strftime('%s','now','+7 hours') as int));", null);
            if (c.moveToFirst()) {
                x = c.getString(0);
            } else {
                x  = "1";
            }
            c.close();
            db.close();
        } catch (Exception e) {
        }
        if (x != null) return x;
        else return "1";
    }
    public String getIdAPP() {
        String x = "";
        try {
            // getReadableDatabase normally returns a writable database, which the insert below
            // needs.
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery("select isi from setting where nama='idapp'", null);
            if (c.moveToFirst()) {
                x = c.getString(0);
            } else {
                // The first cursor is closed before the variable is reused, so it is not left
                // open.
                c.close();
                //buat id apps
                db.execSQL("insert or replace into setting(nama,isi) "+
                        "select 'idapp',cast(julianday('now') as int) || substr(isi,1,5) from setting where nama='password'");
                // Re-reads the value just generated, the integer Julian day number followed by the
                // first five characters of the password setting; with no password row the
                // insert-select adds nothing and the result stays empty.
                c = db.rawQuery("select isi from setting where nama='idapp'", null);
                if (c.moveToFirst()) {
                    x = c.getString(0);
                } else x = "";
            }
            c.close();
            db.close();
        } catch (Exception e) {
        }
        if (x != null) return x;
        else return "";
    }
    public String getMaxInquiry() {
        String x = "0";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Same lookup pattern, with "0" as the default.
            Cursor c = db.rawQuery("select isi from setting where nama='maxinquiry'", null);
            if (c.moveToFirst()) {
                x = c.getString(0);
            } else {
                x  = "0";
            }
            c.close();
            db.close();
        } catch (Exception e) {
        }
        if (x != null) return x;
        else return "0";
    }
    public String getSimbolkurs() {
        String x = "Rp ";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Same lookup pattern, with "Rp " as the default.
            Cursor c = db.rawQuery("select isi from setting where nama='simbolkurs'", null);
            if (c.moveToFirst()) {
                x = c.getString(0);
            } else {
                x  = "Rp ";
            }
            c.close();
            db.close();
        } catch (Exception e) {
        }
        if (x != null) return x;
        else return "Rp ";
    }
    public Double getkurs() {
        Double x = 1.0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // getDouble converts the stored text, so a non-numeric isi gives 0.0; 1.0 is returned
            // only when the row is missing or the query fails.
            Cursor c = db.rawQuery("select isi from setting where nama='kurs'", null);
            if (c.moveToFirst()) {
                x = c.getDouble(0);
            } else {
                x  = 1.0;
            }
            c.close();
            db.close();
        } catch (Exception e) {
        }
        if (x != null) return x;
        else return 1.0;
    }
    public Integer getdcount() {
        Integer x = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // getInt converts the stored text, so a non-numeric isi gives 0, the same as a missing
            // row.
            Cursor c = db.rawQuery("select isi from setting where nama='dcount'", null);
            if (c.moveToFirst()) {
                x = c.getInt(0);
            } else {
                x  = 0;
            }
            c.close();
            db.close();
        } catch (Exception e) {
        }
        if (x != null) return x;
        else return 0;
    }
    //add themeindex
    public void getThemeIndex() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Writes into setting.defaultTheme only when a theme row exists, otherwise leaves that
            // field unchanged; the method returns nothing.
            Cursor c = db.rawQuery("select isi from setting where nama='theme'", null);
            if (c.moveToFirst()) {
                setting.defaultTheme = c.getInt(0);
            }
            c.close();
            db.close();
        } catch (Exception e) {}
    }
    //manipulate database & table, pelanggan
    public void setPelanggan(String jenis,String idpel) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Replacing on the jenis and idpel key deletes the old row and inserts a new one, so waktu
        // is reset to the current local time on every call.
        db.execSQL("insert or replace into pelanggan (jenis,idpel) values ('"+String.valueOf(jenis).replace("'", "''")+"','"+String.valueOf(idpel).replace("'", "''")+"')");
        db.close();
    }
    public void setHppel(String hppel) {
        SQLiteDatabase db = this.getWritableDatabase();
        // As with pelanggan, replacing an existing number resets its waktu to now.
        db.execSQL("insert or replace into hppel (nomor) values ('"+String.valueOf(hppel).replace("'", "''")+"')");
        db.close();
    }
    public List<String> getPelanggan(String jenis){
        List<String> stringList = new ArrayList<String>();
        // No try/catch here, so database errors reach the caller; sorting is text order, so an
        // idpel starting with 10 comes before one starting with 9.
        String query = "select idpel from pelanggan where jenis='"+String.valueOf(jenis).replace("'", "''")+"' order by idpel";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                stringList.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return stringList;
    }
    public List<String> getHppel(){
        List<String> stringList = new ArrayList<String>();
        // Returns every stored number in ascending text order, or an empty list when the table is
        // empty.
        String query = "select nomor from hppel order by nomor";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                stringList.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return stringList;
    }
    public Integer getValueintSetting(String nama) {
        Integer x = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // The name is quote-doubled into the literal; a null nama throws inside the try and
            // yields 0, and a non-numeric isi also reads as 0.
            Cursor c = db.rawQuery("select isi from setting where nama='"+nama.replace("'","''")+"'", null);
            if (c.moveToFirst()) {
                x = c.getInt(0);
            } else {
                x  = 0;
            }
            c.close();
            db.close();
        } catch (Exception e) {
        }
        if (x != null) return x;
        else return 0;
    }
}
