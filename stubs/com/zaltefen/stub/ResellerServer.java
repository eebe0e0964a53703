/*
 * ResellerServer: a stand-in for the reseller's genapp/H2H server, which can't be had.
 * It is used by the tests and by the start command only; the app reaches it because
 * http.proxyHost/http.proxyPort point at it, so it receives the app's fixed URLs
 * (http://203.0.113.10/genapp/, http://203.0.113.10:99/h2h/?partner=...) as proxied
 * requests with an absolute URI and routes them by path, whatever the host.
 *
 * State lives in memory, seeded from stubs/data.txt (format described in that file).
 * Every answer is computed from that state and the request (signs, PINs, tokens, saldo).
 * Its SMS gateway: SMS it sends go to stdout and to outbox(); SMS a member sends to the
 * center arrive through receiveSms(...) or POST /sms/ {from, text}.
 *
 * Transactions (TRX, CEK): TRX prices the jenis (a rule in jenisTrx, else the product whose
 * kode is denom), takes the price from the buyer's saldo and keeps the transaction, pending,
 * under a new trx_id; a refused one (unknown product, saldo too low) is kept gagal and costs
 * nothing. The first CEK of a pending transaction settles it: gagal, saldo given back, when its
 * tujuan ends in 9, else sukses with an sn. A rule may settle its jenis at once (Transfer Saldo,
 * the member operations, TUKAR POIN).
 * INQUIRY keeps a PELANGGAN customer's bill as an inquiry; a TRX naming its trx_id pays it once
 * (one refused for saldo does not count): a second is refused, "Tagihan sudah dibayar".
 *
 * Schedules (JADWAL, JADWALSET, JADWALDEL, seeded by JADWAL lines): before each request, every
 * schedule whose tgl_proses has come (today, or the day setHariIni gives) while today is still
 * before its tgl_akhir (a date; anything else is no end) runs once for each of its dates up to
 * today, as a TRX of its own, settled at once as by a CEK; its tgl_proses then moves on by its
 * periode ("1bulan", "7hari").
 * JADWALHIST lists those runs by date, a gagal one as "failed" (as the app reads it).
 * POST /tora/torapost/login.php (Main's Kirim ke Server) takes a login form {login, Username,
 * Password}: ok when Username is a member's code (or number) and Password its app password.
 */
package com.zaltefen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ResellerServer {

    /** The partner name CONFIRM hands to the app (it builds the h2h URL from it). */
    public static final String PARTNER = "SEMARANG";
    /** Base of the ad image URLs (the app fetches them through the proxy, i.e. from here). */
    public static final String IKLAN_BASE = "http://203.0.113.10/iklan/";

    // ---------------------------------------------------------------- state

    public static class Member {
        public String msisdn, pin, user, nama, bank;
        public long saldo, poin;
        public boolean daftar, transfer, owner, petugas, mkios;
        /** The app password (clear text); null until the app has registered. */
        public String password;
        /** The last token given by PASSWORD / CONFIRM. */
        public String token;
        /** The last chalkey given by CHALKEY; null before. */
        public String chalkey;
        /** Who registered it (DAFTAR MEMBER's member, SIGNUP's referensi); BLOK MEMBER's mark; TAMBAH NOMOR's numbers. */
        public String upline;
        public boolean blok;
        public final List<String> nomor = new ArrayList<>();
    }

    public static class Product {
        public String jenis, kode, nama;
        /** Price in rupiah; for jenis POIN the price in poin. */
        public long harga;
    }

    public static class Customer {
        public String produk, idpel, nama;
        public long tagihan;
    }

    /** A transaction kept by TRX; extra fields of its info go in info. */
    public static class Trx {
        public String user, id, jenis, tujuan, denom, trxId, produk = "", status = "pending", sn = "", message = "";
        public long harga;
        public JSONObject info = new JSONObject();
        /** What a sukses does besides the saldo already taken (a transfer credits its target). */
        public Runnable sukses;
    }

    /** How TRX prices one jenis: sets t.harga and t.produk (and t.status to settle at once), or returns why not. */
    public interface Jenis {
        String harga(Trx t, JSONObject req) throws Exception;
    }

    /** A schedule; proses is its next date. */
    public static class Jadwal {
        public String user, id, jenis, tujuan, produk, hppel, periode, tglAkhir;
        public LocalDate proses;
    }

    public static class Currency {
        public String mataUang, keterangan, nilaiTukar;
    }

    /** A CONNECT waiting for (or done with) its CONFIRM. */
    private static class Connect {
        long id;
        String msisdn, token, sms, password;
    }

    private final Map<String, Member> members = new LinkedHashMap<>(); // by user
    private final List<Product> products = new ArrayList<>();
    private final List<Customer> customers = new ArrayList<>();
    private final List<Currency> currencies = new ArrayList<>();
    private final List<Trx> trxs = new ArrayList<>();
    private final Map<String, Jenis> jenisTrx = new HashMap<>();
    private final List<Trx> klaim = new ArrayList<>(); // TUKAR POIN not yet handed over
    private final Map<String, String[]> komplain = new HashMap<>(); // trx_id -> {user, pesan}
    private final List<Jadwal> jadwals = new ArrayList<>();
    private final List<JSONObject> jadwalRuns = new ArrayList<>(); // JADWALHIST's rows, with user
    private LocalDate hariIni; // null: today
    private final Map<Integer, String> iklan = new LinkedHashMap<>(); // n -> RRGGBB
    private final Map<Long, Connect> connects = new HashMap<>();
    private final List<String[]> inbox = new ArrayList<>();  // {from, text}
    private final List<String[]> outbox = new ArrayList<>(); // {to, text}
    private final AtomicLong nextId = new AtomicLong(1001);
    private final SecureRandom random = new SecureRandom();

    private HttpServer http;
    private ExecutorService executor;

    // ---------------------------------------------------------------- commands

    /** An unsigned command: gets the request, returns a JSONObject or JSONArray. */
    public interface Command {
        Object run(JSONObject req) throws Exception;
    }

    /** A signed /h2h/ command: runs only after the sign has been checked. */
    public interface SignedCommand {
        Object run(JSONObject req, Member m) throws Exception;
    }

    private final Map<String, Command> genapp = new HashMap<>();
    private final Map<String, Command> h2h = new HashMap<>();
    private SignedCommand trx, cek; // TRX and CEK, which run the schedules too

    private void registerCommands() {
        genapp.put("CONNECT", this::connect);
        genapp.put("CONFIRM", this::confirm);

        h2h.put("PASSWORD", this::password);
        h2h.put("CHALKEY", this::chalkey);
        h2h.put("XIKLANGAMBARX", req -> iklanList());
        h2h.put("SIGNUP", req -> {
            Member b = memberBaru(String.format("M%04d", members.size() + 1), req.optString("nama"), req.optString("msisdn"), req.optString("referensi"));
            return ok().put("user", b.user).put("message", "Pendaftaran " + b.user + " berhasil, PIN dikirim lewat SMS");
        });
        // Signed commands: the listed fields go into the sign, in this order, after user.
        signed("SALDO", new String[] {}, (req, m) -> ok()
                .put("saldo", m.saldo).put("poin", m.poin).put("bank", m.bank)
                .put("transfer", m.transfer).put("daftar", m.daftar).put("owner", m.owner)
                .put("petugas", m.petugas).put("mkios", m.mkios));
        signed("KURS", new String[] {}, (req, m) -> {
            JSONArray list = new JSONArray();
            for (Currency c : currencies) {
                list.put(new JSONObject().put("mata_uang", c.mataUang)
                        .put("keterangan", c.keterangan).put("nilai_tukar", c.nilaiTukar));
            }
            return ok().put("list", list);
        });
        signed("NILAITUKAR", new String[] {"mata_uang"}, (req, m) -> {
            Currency c = currency(req.optString("mata_uang"));
            if (c == null) return fail("unknown mata_uang");
            return ok().put("mata_uang", c.mataUang).put("nilai_tukar", c.nilaiTukar);
        });
        // PULSA and PAKET DATA are listed by the number's prefix (0812...), the rest by jenis
        signed("PRODUK", new String[] {"jenis", "tujuan"}, (req, m) -> {
            String jenis = req.optString("jenis");
            if (jenis.equals("PULSA") || jenis.equals("PAKET DATA")) {
                jenis += " " + normMsisdn(req.optString("tujuan")).replaceFirst("^62(\\d{3}).*", "0$1");
            }
            JSONArray list = new JSONArray();
            for (Product p : products(jenis)) {
                list.put(new JSONObject().put("kode", p.kode).put("nama", p.nama).put(jenis.equals("POIN") ? "poin" : "harga", p.harga));
            }
            if (jenis.equals("PLN TOKEN")) { // with the name of the meter's customer
                Customer c = customer("PLN", req.optString("tujuan"));
                if (c == null) return fail("ID pelanggan tidak ditemukan");
                return ok().put("nama", c.nama).put("produk", list);
            }
            return list.length() == 0 ? fail("Produk tidak tersedia") : ok().put("produk", list);
        });
        // the bill of a PELANGGAN customer (TBANK: idpel is rekening.nominal) plus the admin of the
        // product whose kode is produk (else ADMIN's), kept as an inquiry that TRX pays by its trx_id
        signed("INQUIRY", new String[] {"id", "produk", "idpel", "hppel"}, (req, m) -> {
            String[] idpel = req.optString("idpel").split("\\.");
            Customer c = customer(req.optString("produk"), idpel[0]);
            if (c == null) return fail("ID pelanggan tidak ditemukan");
            long tagihan = idpel.length > 1 ? Long.parseLong(idpel[1]) : c.tagihan;
            if (tagihan == 0) return ok().put("status", "failed").put("message", "Tidak ada tagihan untuk " + c.idpel).put("saldo", m.saldo);
            Product admin = product(c.produk) != null ? product(c.produk) : product("ADMIN");
            Trx q = new Trx();
            q.user = m.user;
            q.id = req.optString("id");
            q.jenis = q.produk = c.produk;
            q.tujuan = req.optString("idpel");
            q.trxId = String.valueOf(nextId.getAndIncrement());
            q.status = "inquiry";
            q.harga = tagihan + admin.harga;
            q.info.put("nama", c.nama).put("idpel", q.tujuan).put("tagihan", tagihan).put("admin", admin.harga);
            trxs.add(q);
            return new JSONObject(q.info.toString()).put("ok", true).put("status", "sukses").put("trx_id", q.trxId)
                    .put("bill_id", c.idpel).put("produk", c.produk).put("harga", q.harga).put("saldo", m.saldo);
        });
        jenisTrx.put("Transfer Saldo", (t, req) -> {
            Member tujuan = members.get(t.tujuan.toUpperCase());
            if (tujuan == null) return "Member tujuan tidak ditemukan";
            t.harga = Long.parseLong(t.denom);
            t.produk = "Transfer Saldo ke " + tujuan.nama;
            t.status = "sukses";
            t.sukses = () -> tujuan.saldo += t.harga;
            return null;
        });
        // member operations: tujuan the member code, denom its number (GANTI NOMOR: the old one, hppel the new)
        for (String j : new String[] {"DAFTAR MEMBER", "TAMBAH NOMOR", "HAPUS NOMOR", "GANTI NOMOR", "BLOK MEMBER", "UNBLOK MEMBER"}) {
            jenisTrx.put(j, (t, req) -> {
                Member x = members.get(t.tujuan.toUpperCase());
                if (j.equals("DAFTAR MEMBER") && x != null) return "Kode member sudah terdaftar";
                if (!j.equals("DAFTAR MEMBER") && x == null) return "Member tidak ditemukan";
                String hp = normMsisdn(t.denom), baru = normMsisdn(req.optString("hppel"));
                if (j.equals("GANTI NOMOR") && !x.msisdn.equals(hp)) return "Nomor lama salah";
                t.produk = j + " " + t.tujuan.toUpperCase();
                t.status = "sukses";
                t.sukses = () -> {
                    if (j.equals("DAFTAR MEMBER")) memberBaru(t.tujuan, t.tujuan, hp, t.user);
                    else if (j.equals("TAMBAH NOMOR")) x.nomor.add(hp);
                    else if (j.equals("HAPUS NOMOR")) x.nomor.remove(hp);
                    else if (j.equals("GANTI NOMOR")) x.msisdn = baru;
                    else x.blok = j.equals("BLOK MEMBER");
                };
                return null;
            });
        }
        // poin for a POIN product (its harga), kept as a claim for the officer
        jenisTrx.put("TUKAR POIN", (t, req) -> {
            Member m = members.get(t.user);
            Product p = product(t.denom);
            if (p == null || !p.jenis.equals("POIN")) return "Produk tidak tersedia";
            if (m.poin < p.harga) return "Poin tidak cukup";
            t.produk = p.nama;
            t.status = "sukses";
            t.sukses = () -> {
                m.poin -= p.harga;
                klaim.add(t);
            };
            return null;
        });
        for (Customer c : customers) jenisTrx.put(c.produk, this::bayar);
        // a PLN token for a PLN customer's meter (jenis PLN.<kode>), done at once with its token
        for (Product p : products("PLN TOKEN")) jenisTrx.put("PLN." + p.kode, (t, req) -> {
            Customer c = customer("PLN", t.tujuan);
            if (c == null) return "ID pelanggan tidak ditemukan";
            String token = (digits6() + digits6() + digits6() + digits6()).substring(4).replaceAll("(\\d{4})(?!$)", "$1-");
            t.status = "sukses";
            t.sukses = () -> t.info = new JSONObject(Map.of("token", token, "nama", c.nama));
            return hargaProduk(t, req);
        });
        // a game voucher (denom its kode), done at once with its voucher code
        jenisTrx.put("VOUCHER", (t, req) -> {
            String kode = randomString(12).toUpperCase();
            t.status = "sukses";
            t.sukses = () -> t.info = new JSONObject(Map.of("voucher", kode));
            return hargaProduk(t, req);
        });
        // physical vouchers: tujuan the kode, denom how many; done at once with each one's sn and code
        jenisTrx.put("FISIK", (t, req) -> {
            Product p = product(t.tujuan);
            if (p == null) return "Produk tidak tersedia";
            JSONArray v = new JSONArray();
            for (int i = 0; i < Integer.parseInt(t.denom); i++) {
                v.put(new JSONObject(Map.of("sn", "SN" + t.trxId + i, "vcr", digits6() + digits6())));
            }
            t.harga = p.harga * v.length();
            t.produk = p.nama;
            t.status = "sukses";
            t.sukses = () -> t.info = new JSONObject(Map.of("voucher", v));
            return null;
        });
        signed("TRX", new String[] {"id", "jenis", "tujuan", "denom", "hppel", "trx_id"}, trx = (req, m) -> {
            Trx t = new Trx();
            t.user = m.user;
            t.id = req.optString("id");
            t.jenis = req.optString("jenis");
            t.tujuan = req.optString("tujuan");
            t.denom = req.optString("denom");
            t.trxId = String.valueOf(nextId.getAndIncrement());
            String tolak = jenisTrx.getOrDefault(t.jenis, this::hargaProduk).harga(t, req);
            if (tolak == null && m.saldo < t.harga) tolak = "Saldo tidak cukup";
            trxs.add(t);
            if (tolak != null) {
                t.status = "gagal";
                t.message = tolak;
                return info(t, m);
            }
            m.saldo -= t.harga;
            t.message = t.status.equals("pending") ? "Transaksi sedang diproses" : selesai(t);
            return info(t, m);
        });
        // by trx_id, or by the app's id when trx_id is "" or "-1"
        signed("CEK", new String[] {"id", "trx_id"}, cek = (req, m) -> {
            String id = req.optString("id"), trxId = req.optString("trx_id");
            Trx t = null;
            for (Trx x : trxs) {
                if (x.user.equals(m.user) && (trxId.matches("-1|") ? x.id.equals(id) : x.trxId.equals(trxId))) t = x;
            }
            if (t == null) return fail("Transaksi tidak ditemukan");
            if (t.status.equals("pending") && t.tujuan.endsWith("9")) {
                t.status = "gagal";
                t.message = "Nomor tujuan salah, saldo dikembalikan";
                m.saldo += t.harga;
            } else if (t.status.equals("pending")) {
                t.status = "sukses";
                t.message = selesai(t);
            }
            return info(t, m);
        });
        signed("REWARD", new String[] {}, (req, m) -> {
            JSONArray list = new JSONArray();
            for (Trx t : klaim) {
                list.put(new JSONObject().put("id", t.trxId).put("user", t.user).put("nama", members.get(t.user).nama).put("produk", t.produk));
            }
            return ok().put("klaim", list);
        });
        signed("REWARDSERAH", new String[] {"id"}, (req, m) -> klaim.removeIf(t -> t.trxId.equals(req.optString("id")))
                ? ok().put("message", "Hadiah sudah diserahkan") : fail("Klaim tidak ditemukan"));
        // the ticket: the amount plus a unique code, to transfer within 3 hours
        signed("DEPOSIT", new String[] {"nominal"}, (req, m) -> {
            long id = nextId.getAndIncrement(), nominal = Long.parseLong(req.optString("nominal")) + id % 1000;
            String expired = LocalDateTime.now().plusHours(3).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            return ok().put("nominal", nominal).put("bank", m.bank).put("expired", expired).put("trx_id", "D" + id)
                    .put("message", "Transfer Rp " + nominal + " sebelum " + expired);
        });
        signed("KOMPLAIN", new String[] {"pesan"}, (req, m) -> {
            String id = "K" + nextId.getAndIncrement();
            komplain.put(id, new String[] {m.user, req.optString("pesan")});
            return ok().put("trx_id", id).put("message", "Komplain diterima");
        });
        // the reply names the status of the member's transactions whose trx_id the complaint quotes
        signed("CEKKOMPLAIN", new String[] {"trx_id"}, (req, m) -> {
            String[] k = komplain.get(req.optString("trx_id"));
            if (k == null || !k[0].equals(m.user)) return fail("Komplain tidak ditemukan");
            String balasan = "Komplain sedang diproses CS";
            for (Trx t : trxs) {
                if (t.user.equals(m.user) && k[1].contains(t.trxId)) balasan = "Transaksi " + t.trxId + " " + t.status;
            }
            return ok().put("balasan", balasan);
        });
        // a scheduled bill: the tagihan of the customer idpel (tujuan) of produk (denom)
        jenisTrx.put("PPOB", (t, req) -> {
            Customer c = customer(t.denom, t.tujuan);
            if (c == null) return "Tagihan tidak ditemukan";
            t.harga = c.tagihan;
            t.produk = t.denom + " " + c.nama;
            return null;
        });
        signed("JADWAL", new String[] {}, (req, m) -> {
            JSONArray list = new JSONArray();
            for (Jadwal j : jadwals) {
                if (j.user.equals(m.user)) list.put(new JSONObject().put("id", j.id).put("jenis", j.jenis).put("tgl_proses", j.proses.toString())
                        .put("tgl_akhir", j.tglAkhir).put("periode", j.periode).put("detail", detail(j)));
            }
            return ok().put("jadwal", list);
        });
        // id "" adds one
        signed("JADWALSET", new String[] {"id", "jenis", "tujuan", "produk", "hppel", "periode", "tgl_proses", "tgl_akhir"}, (req, m) -> {
            String id = req.optString("id");
            Jadwal j = id.isEmpty() ? new Jadwal() : jadwal(m, id);
            if (j == null) return fail("Jadwal tidak ditemukan");
            LocalDate proses = LocalDate.parse(req.optString("tgl_proses"));
            Integer.parseInt(req.optString("periode").replaceAll("\\D", "")); // a periode without its number is refused
            j.proses = proses;
            j.user = m.user;
            j.jenis = req.optString("jenis");
            j.tujuan = req.optString("tujuan");
            j.produk = req.optString("produk");
            j.hppel = req.optString("hppel");
            j.periode = req.optString("periode");
            j.tglAkhir = req.optString("tgl_akhir");
            if (id.isEmpty()) {
                j.id = String.valueOf(nextId.getAndIncrement());
                jadwals.add(j);
            }
            return ok().put("id", j.id).put("message", "Jadwal disimpan");
        });
        signed("JADWALDEL", new String[] {"id"}, (req, m) -> {
            Jadwal j = jadwal(m, req.optString("id"));
            if (j == null) return fail("Jadwal tidak ditemukan");
            jadwals.remove(j);
            return ok().put("message", "Jadwal dihapus");
        });
        // the runs dated tanggal1 to tanggal2
        signed("JADWALHIST", new String[] {"tanggal1", "tanggal2"}, (req, m) -> {
            JSONArray data = new JSONArray();
            for (JSONObject r : jadwalRuns) {
                String tgl = r.getString("waktu").substring(0, 10);
                if (r.getString("user").equals(m.user) && tgl.compareTo(req.optString("tanggal1")) >= 0
                        && tgl.compareTo(req.optString("tanggal2")) <= 0) data.put(r);
            }
            return ok().put("data", data);
        });
    }

    /** A new member; its PIN goes out by SMS. */
    private Member memberBaru(String user, String nama, String msisdn, String upline) {
        Member b = new Member();
        b.user = user.toUpperCase();
        b.nama = nama;
        b.msisdn = normMsisdn(msisdn);
        b.upline = upline;
        b.pin = String.format("%04d", random.nextInt(10000));
        b.bank = members.values().iterator().next().bank;
        members.put(b.user, b);
        sendSms(b.msisdn, "PIN member " + b.user + ": " + b.pin);
        return b;
    }

    private Jadwal jadwal(Member m, String id) {
        for (Jadwal j : jadwals) if (j.user.equals(m.user) && j.id.equals(id)) return j;
        return null;
    }

    /** A schedule's detail as ListJadwal and HistoryTerjadwal read it (idpel = tujuan, denom = produk). */
    private static JSONObject detail(Jadwal j) throws Exception {
        return new JSONObject().put("tujuan", j.tujuan).put("idpel", j.tujuan).put("produk", j.produk)
                .put("denom", j.produk).put("hppel", j.hppel);
    }

    /** Runs the schedules whose dates have come (see the top), each date as a TRX of its own. */
    private void jalankanJadwal() throws Exception {
        LocalDate hari = hariIni != null ? hariIni : LocalDate.now();
        for (Jadwal j : jadwals) {
            if (j.tglAkhir.matches("\\d{4}-\\d\\d-\\d\\d") && !hari.isBefore(LocalDate.parse(j.tglAkhir))) continue;
            while (!j.proses.isAfter(hari)) {
                Member m = members.get(j.user);
                JSONObject info = (JSONObject) trx.run(new JSONObject().put("id", j.id).put("jenis", j.jenis).put("tujuan", j.tujuan)
                        .put("denom", j.produk).put("hppel", j.hppel).put("trx_id", ""), m);
                info = (JSONObject) cek.run(info, m); // processed at once
                jadwalRuns.add(new JSONObject().put("user", j.user).put("id", info.getString("trx_id")).put("jenis", j.jenis)
                        .put("status", info.getString("status").replace("gagal", "failed")).put("keterangan", info.toString())
                        .put("waktu", String.format("%s %tT", j.proses, LocalTime.now())).put("detail", detail(j)));
                int n = Math.max(1, Integer.parseInt(j.periode.replaceAll("\\D", "")));
                j.proses = j.periode.contains("bulan") ? j.proses.plusMonths(n) : j.proses.plusDays(n);
            }
        }
    }

    /** The price of a jenis without a rule: the product whose kode is denom. */
    private String hargaProduk(Trx t, JSONObject req) {
        Product p = product(t.denom);
        if (p == null) return "Produk tidak tersedia";
        t.harga = p.harga;
        t.produk = p.nama;
        return null;
    }

    /** The price of paying the inquiry whose trx_id the TRX names, once: its bill plus admin; a bank transfer is done at once. */
    private String bayar(Trx t, JSONObject req) throws Exception {
        if (req.optString("trx_id").isEmpty()) return hargaProduk(t, req); // a PLN token (its kode) bought as jenis PLN
        for (Trx q : trxs) {
            if (q.user.equals(t.user) && q.status.equals("dibayar") && q.trxId.equals(req.optString("trx_id"))) return "Tagihan sudah dibayar";
            if (q.user.equals(t.user) && q.status.equals("inquiry") && q.trxId.equals(req.optString("trx_id"))) {
                if (members.get(t.user).saldo >= q.harga) q.status = "dibayar";
                t.harga = q.harga;
                t.produk = q.produk;
                t.info = new JSONObject(q.info.toString());
                if (t.jenis.startsWith("TBANK")) {
                    t.status = "sukses";
                    t.info.put("trx_time", String.format("%tF %<tT", LocalDateTime.now()));
                }
                return null;
            }
        }
        return "Tagihan tidak ditemukan, ulangi inquiry";
    }

    private String selesai(Trx t) {
        t.sn = "SN" + t.trxId;
        if (t.sukses != null) t.sukses.run();
        return "Transaksi sukses";
    }

    /** A transaction's info: {ok, status, trx_id, sn, message, saldo, produk, tujuan, harga} and its extra fields. */
    private JSONObject info(Trx t, Member m) throws Exception {
        return new JSONObject(t.info.toString()).put("ok", true).put("status", t.status).put("trx_id", t.trxId)
                .put("produk", t.produk).put("tujuan", t.tujuan).put("harga", t.harga).put("sn", t.sn)
                .put("message", t.message).put("saldo", m.saldo);
    }

    /** Registers an /h2h/ command whose sign covers user, then {@code fields} in order. */
    private void signed(String command, String[] fields, SignedCommand body) {
        h2h.put(command, req -> {
            Member m = members.get(req.optString("user").toUpperCase());
            if (m == null) return fail("unknown user");
            if (!signOk(req, m, fields)) return fail("invalid sign");
            return body.run(req, m);
        });
    }

    /**
     * sign = MD5(chalkey+" "+user+" "+field values in order+" "+password+" "+rchalkey),
     * rchalkey = reversed chalkey, password = the member's app password.
     */
    private boolean signOk(JSONObject req, Member m, String... fields) {
        if (m.password == null || m.chalkey == null) return false;
        StringBuilder s = new StringBuilder(m.chalkey).append(' ').append(req.optString("user"));
        for (String f : fields) s.append(' ').append(req.optString(f));
        s.append(' ').append(m.password).append(' ').append(new StringBuilder(m.chalkey).reverse());
        return md5(s.toString()).equalsIgnoreCase(req.optString("sign"));
    }

    // /genapp/ CONNECT {msisdn, nama_hp, sign}
    private Object connect(JSONObject req) throws Exception {
        String msisdn = req.optString("msisdn");
        Member m = memberByMsisdn(msisdn);
        if (m == null) return fail("unknown user");
        if (!pinSignOk(req, m)) return fail("invalid sign");
        Connect c = new Connect();
        c.id = nextId.getAndIncrement();
        c.msisdn = m.msisdn;
        c.token = digits6();
        c.sms = "REG " + c.token;
        connects.put(c.id, c);
        return ok().put("id", String.valueOf(c.id)).put("token", c.token).put("sms", c.sms);
    }

    // /genapp/ CONFIRM {id, msisdn, sign}
    private Object confirm(JSONObject req) throws Exception {
        Member m = memberByMsisdn(req.optString("msisdn"));
        if (m == null) return fail("unknown user");
        if (!pinSignOk(req, m)) return fail("invalid sign");
        Connect c = connects.get(req.optLong("id", -1));
        if (c == null || !c.msisdn.equals(m.msisdn)) return new JSONObject().put("ok", false);
        if (c.password == null) {
            boolean received = false;
            for (String[] sms : inbox) {
                if (sms[0].equals(c.msisdn) && sms[1].trim().equalsIgnoreCase(c.sms)) received = true;
            }
            if (!received) return new JSONObject().put("ok", false);
            c.password = randomString(12);
            m.password = c.password;
            m.token = c.token;
            m.chalkey = null;
        }
        return ok().put("passwd", aes(c.password, m.user + c.token, c.token + c.token))
                .put("csum", md5(c.password)).put("user", m.user).put("partner", PARTNER);
    }

    // /h2h/ PASSWORD {msisdn, pin, hash, sign}
    private Object password(JSONObject req) throws Exception {
        Member m = memberByMsisdn(req.optString("msisdn"));
        if (m == null) return fail("unknown user");
        if (!m.pin.equals(req.optString("pin")) || !pinSignOk(req, m)) return fail("invalid sign");
        String token = digits6();
        String pw = randomString(12);
        m.token = token;
        m.password = pw;
        m.chalkey = null;
        sendSms(m.msisdn, m.nama + " kode: " + token + ". " + req.optString("hash"));
        return ok().put("passwd", aes(pw, m.user + token, token + token))
                .put("csum", md5(pw)).put("user", m.user);
    }

    // /h2h/ CHALKEY {user, sign=MD5(user+" "+password)}
    private Object chalkey(JSONObject req) throws Exception {
        Member m = members.get(req.optString("user").toUpperCase());
        if (m == null) return fail("unknown user");
        if (m.password == null
                || !md5(req.optString("user") + " " + m.password).equalsIgnoreCase(req.optString("sign"))) {
            return fail("invalid sign");
        }
        m.chalkey = randomString(16);
        return ok().put("chalkey", m.chalkey);
    }

    // /h2h/ XIKLANGAMBARX -> ["http://203.0.113.10/iklan/1.png", ...]
    private JSONArray iklanList() {
        JSONArray a = new JSONArray();
        for (Integer n : iklan.keySet()) a.put(IKLAN_BASE + n + ".png");
        return a;
    }

    /** sign = lower-case MD5(msisdn+" "+pin), msisdn as the request sent it. */
    private boolean pinSignOk(JSONObject req, Member m) {
        return md5(req.optString("msisdn") + " " + m.pin).equalsIgnoreCase(req.optString("sign"));
    }

    // ---------------------------------------------------------------- SMS gateway

    /** An SMS a member sends to the center. */
    public synchronized void receiveSms(String fromMsisdn, String text) {
        String from = normMsisdn(fromMsisdn);
        inbox.add(new String[] {from, text});
        System.out.println("[stub] SMS from " + from + ": " + text);
    }

    /** An SMS the center sends (to stdout and the outbox). */
    public synchronized void sendSms(String toMsisdn, String text) {
        outbox.add(new String[] {toMsisdn, text});
        System.out.println("[stub] SMS to " + toMsisdn + ": " + text);
    }

    /** SMS sent by the center, each {msisdn, text}, oldest first. */
    public synchronized List<String[]> outbox() {
        return new ArrayList<>(outbox);
    }

    /** SMS received by the center, each {msisdn, text}, oldest first. */
    public synchronized List<String[]> inbox() {
        return new ArrayList<>(inbox);
    }

    /** The text of the last SMS sent to msisdn (0... or 62...), or null. */
    public synchronized String lastSmsTo(String msisdn) {
        String to = normMsisdn(msisdn);
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equals(to)) return outbox.get(i)[1];
        }
        return null;
    }

    // ---------------------------------------------------------------- accessors

    /** A member by msisdn (0..., 62..., +62...) or by member code (user); null if none. */
    public synchronized Member member(String msisdnOrUser) {
        Member m = members.get(msisdnOrUser.trim().toUpperCase());
        return m != null ? m : memberByMsisdn(msisdnOrUser);
    }

    public synchronized List<Member> members() {
        return new ArrayList<>(members.values());
    }

    public synchronized long saldo(String msisdnOrUser) {
        return member(msisdnOrUser).saldo;
    }

    public synchronized long poin(String msisdnOrUser) {
        return member(msisdnOrUser).poin;
    }

    public synchronized void setSaldo(String msisdnOrUser, long saldo) {
        member(msisdnOrUser).saldo = saldo;
    }

    /** The day the schedules run by (null: today). */
    public synchronized void setHariIni(LocalDate hari) {
        hariIni = hari;
    }

    /** The member's current app password (clear text), null before registration. */
    public synchronized String appPassword(String msisdnOrUser) {
        return member(msisdnOrUser).password;
    }

    /** The products of one jenis, in file order. */
    public synchronized List<Product> products(String jenis) {
        List<Product> l = new ArrayList<>();
        for (Product p : products) if (p.jenis.equalsIgnoreCase(jenis)) l.add(p);
        return l;
    }

    /** The product with that kode, or null. */
    public synchronized Product product(String kode) {
        for (Product p : products) if (p.kode.equalsIgnoreCase(kode)) return p;
        return null;
    }

    /** A customer (for inquiries) by produk and idpel, or null. */
    public synchronized Customer customer(String produk, String idpel) {
        for (Customer c : customers) {
            if (c.produk.equalsIgnoreCase(produk) && c.idpel.equals(idpel)) return c;
        }
        return null;
    }

    public synchronized Currency currency(String mataUang) {
        for (Currency c : currencies) if (c.mataUang.equalsIgnoreCase(mataUang)) return c;
        return null;
    }

    private Member memberByMsisdn(String msisdn) {
        String n = normMsisdn(msisdn);
        for (Member m : members.values()) if (m.msisdn.equals(n)) return m;
        return null;
    }

    /** 0812... and +62812... -> 62812... */
    static String normMsisdn(String s) {
        String t = s == null ? "" : s.trim().replaceAll("[\\s-]", "");
        if (t.startsWith("+")) t = t.substring(1);
        if (t.startsWith("0")) t = "62" + t.substring(1);
        return t;
    }

    // ---------------------------------------------------------------- data file

    /** Reads stubs/data.txt (see its header for the format). */
    public synchronized void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            switch (f[0]) {
                case "MEMBER": {
                    Member m = new Member();
                    m.msisdn = normMsisdn(f[1]);
                    m.pin = f[2];
                    m.user = f[3].toUpperCase();
                    m.nama = f[4];
                    m.saldo = Long.parseLong(f[5]);
                    m.poin = Long.parseLong(f[6]);
                    List<String> flags = Arrays.asList(f[7].toLowerCase().split("\\s*,\\s*"));
                    m.daftar = flags.contains("daftar");
                    m.transfer = flags.contains("transfer");
                    m.owner = flags.contains("owner");
                    m.petugas = flags.contains("petugas");
                    m.mkios = flags.contains("mkios");
                    m.bank = f[8];
                    m.password = f.length > 9 && !f[9].isEmpty() && !f[9].equals("-") ? f[9] : null;
                    members.put(m.user, m);
                    break;
                }
                case "PRODUK": {
                    Product p = new Product();
                    p.jenis = f[1];
                    p.kode = f[2];
                    p.nama = f[3];
                    p.harga = Long.parseLong(f[4]);
                    products.add(p);
                    break;
                }
                case "PELANGGAN": {
                    Customer c = new Customer();
                    c.produk = f[1];
                    c.idpel = f[2];
                    c.nama = f[3];
                    c.tagihan = Long.parseLong(f[4]);
                    customers.add(c);
                    break;
                }
                case "KURS": {
                    Currency c = new Currency();
                    c.mataUang = f[1];
                    c.keterangan = f[2];
                    c.nilaiTukar = f[3];
                    currencies.add(c);
                    break;
                }
                case "JADWAL": {
                    Jadwal j = new Jadwal();
                    j.user = f[1].toUpperCase();
                    j.id = String.valueOf(nextId.getAndIncrement());
                    j.jenis = f[2];
                    j.tujuan = f[3];
                    j.produk = f[4];
                    j.hppel = f[5];
                    j.periode = f[6];
                    j.proses = LocalDate.parse(f[7]);
                    j.tglAkhir = f[8];
                    jadwals.add(j);
                    break;
                }
                case "IKLAN":
                    iklan.put(Integer.parseInt(f[1]), f[2]);
                    break;
                default:
                    throw new IOException("unknown record in " + file + ": " + line);
            }
        }
    }

    /** -Dreseller.data=..., else stubs/data.txt in the working directory or a parent. */
    public static Path defaultDataFile() {
        String p = System.getProperty("reseller.data");
        if (p != null) return Paths.get(p);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path f = d.resolve("stubs").resolve("data.txt");
            if (Files.isRegularFile(f)) return f;
        }
        return Paths.get("stubs", "data.txt");
    }

    // ---------------------------------------------------------------- HTTP

    /** Starts on 127.0.0.1:port (0 = a free port), seeded from the default data file. */
    public static ResellerServer start(int port) throws IOException {
        return start(port, defaultDataFile());
    }

    public static ResellerServer start(int port, Path dataFile) throws IOException {
        ResellerServer s = new ResellerServer();
        s.load(dataFile);
        s.registerCommands();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/genapp/", ex -> s.handleJson(ex, "genapp", s.genapp));
        s.http.createContext("/h2h/", ex -> s.handleJson(ex, "h2h", s.h2h));
        s.http.createContext("/sms/", s::handleSms);
        s.http.createContext("/iklan/", s::handleIklan);
        s.http.createContext("/tora/torapost/login.php", s::handleLogin);
        s.http.createContext("/", ex -> s.send(ex, 404, "application/json",
                fail("no such path: " + ex.getRequestURI().getPath()).toString()));
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "reseller-stub");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void handleJson(HttpExchange ex, String where, Map<String, Command> commands) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String command = "?";
        String answer;
        int status = 200;
        try {
            JSONObject req = new JSONObject(body);
            command = req.optString("command");
            Command c = commands.get(command.toUpperCase());
            synchronized (this) {
                jalankanJadwal();
                answer = c == null ? fail("unknown command").toString() : String.valueOf(c.run(req));
            }
        } catch (Exception e) {
            status = 400;
            answer = fail("bad request: " + e.getMessage()).toString();
        }
        System.out.println("[stub] /" + where + "/ " + command + " -> " + answer);
        send(ex, status, "application/json", answer);
    }

    // POST /sms/ {from, text}: an SMS a member sends to the center
    private void handleSms(HttpExchange ex) throws IOException {
        String answer;
        int status = 200;
        try {
            JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            receiveSms(req.getString("from"), req.getString("text"));
            answer = ok().toString();
        } catch (Exception e) {
            status = 400;
            answer = fail("bad request: " + e.getMessage()).toString();
        }
        send(ex, status, "application/json", answer);
    }

    // POST /tora/torapost/login.php login=login&Username=..&Password=..: a member's code or number and its app password?
    private void handleLogin(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String kv : body.split("&")) {
            String[] p = kv.split("=", 2);
            form.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        Member m = member(form.getOrDefault("Username", ""));
        String answer = (m != null && m.password != null && m.password.equals(form.get("Password")) ? ok() : fail("Username atau Password salah")).toString();
        System.out.println("[stub] /tora/torapost/login.php " + body + " -> " + answer);
        send(ex, 200, "application/json", answer);
    }

    // GET /iklan/<n>.png: a small solid PNG in the colour of IKLAN n
    private void handleIklan(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/iklan/".length());
        String colour = null;
        if (name.matches("\\d+\\.png")) {
            synchronized (this) {
                colour = iklan.get(Integer.parseInt(name.substring(0, name.length() - 4)));
            }
        }
        if (colour == null) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        byte[] png = solidPng(320, 120, Integer.parseInt(colour, 16));
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(png);
        }
    }

    private void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject ok() {
        try {
            return new JSONObject().put("ok", true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("ok", false).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String digits6() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    private String randomString(int n) {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(abc.charAt(random.nextInt(abc.length())));
        return s.toString();
    }

    /** As the app's Enkrip.MD5: 32 hex digits, upper case, of the UTF-8 bytes. */
    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The inverse of the app's Enkrip.decryptAES128: AES/CBC/PKCS5Padding, key and IV the
     * strings' UTF-8 bytes cut or zero-padded to 16, output Base64.
     */
    public static String aes(String plain, String key, String iv) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes16(key), "AES"), new IvParameterSpec(bytes16(iv)));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] bytes16(String s) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), 16);
    }

    /** A w x h PNG of one RGB colour, written by hand (no AWT). */
    static byte[] solidPng(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.writeBytes(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.writeBytes(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    // ---------------------------------------------------------------- start command

    /** Runs the stand-in on the port in args[0] (default 8099) until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        ResellerServer s = start(port);
        System.out.println("ResellerServer listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }
}
