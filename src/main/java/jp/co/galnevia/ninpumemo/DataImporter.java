/*
 * Moves records from two older sources into this app's database: a local NMP SQLite database and a
 * BBM content provider. run() first checks that the package owning the BBM provider is on a static
 * whitelist. It then runs the NMP phase and after it the BBM phase (babies, then diaries, then
 * timeline comments), each in its own transaction on one shared writable database. Progress,
 * maximum, close and report messages go to mProgressHandler, which setProgressHandler may swap
 * while run() is still working. Preference flags record each finished phase so a later run skips
 * it, and hasNMPData and hasBBMData let a caller see beforehand whether there is anything to move.
 */
package jp.co.galnevia.ninpumemo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import jp.co.galnevia.ninpumemo.contentresolver.PkgCertWhitelists;
import jp.co.galnevia.ninpumemo.db.BabyDAO;
import jp.co.galnevia.ninpumemo.db.BabyDTO;
import jp.co.galnevia.ninpumemo.db.CommentInfoDAO;
import jp.co.galnevia.ninpumemo.db.CommentInfoDTO;
import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.db.DiaryInfoDAO;
import jp.co.galnevia.ninpumemo.db.DiaryInfoDTO;
import jp.co.galnevia.ninpumemo.db.HealthDAO;
import jp.co.galnevia.ninpumemo.db.HealthDTO;
import jp.co.galnevia.ninpumemo.db.InitInfoDAO;
import jp.co.galnevia.ninpumemo.db.InitInfoDTO;
import jp.co.galnevia.ninpumemo.dbbbm.BabyColumns;
import jp.co.galnevia.ninpumemo.dbbbm.CommentColumns;
import jp.co.galnevia.ninpumemo.dbbbm.DiaryColumns;
import jp.co.galnevia.ninpumemo.dbnmp.NMPDBOpenHelper;
import jp.co.galnevia.ninpumemo.dbnmp.NMPDiaryInfoDAO;
import jp.co.galnevia.ninpumemo.dbnmp.NMPDiaryInfoDTO;
import jp.co.galnevia.ninpumemo.dbnmp.NMPInitInfoDAO;
import jp.co.galnevia.ninpumemo.dbnmp.NMPInitInfoDTO;
import jp.co.galnevia.ninpumemo.top.TopActivity;
import jp.co.galnevia.ninpumemo.util.ApplicationUtil;
import jp.co.galnevia.ninpumemo.util.FileUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.PreferenceUtil;

/**
 * 移行用クラス
 *
 */
public class DataImporter implements Runnable {
    /**
     * Log tag used by every LogUtil call in this class.
     */
    private static final String TAG = "DataImporter";

    /**
     * Used for the package manager, content resolver, file paths and preferences throughout run().
     */
    private Context mContext;
    /**
     * Helper for this app's database; run() takes its writable database once and closes the helper
     * at the end.
     */
    private DBOpenHelper mDBOpenHelper;
    /**
     * Helper for the NMP source database; it is read by hasNMPData and the NMP phase and closed at
     * the end of run().
     */
    private NMPDBOpenHelper mNMPDBOpenHelper;
    /** A recreated TopActivity points this at its own handler while the import runs. */
    private volatile Handler mProgressHandler;

    /**
     * When true, run() fills a text report and sends it as IMPORT_MESSAGE_WHAT_CLIP_TEXT. It is
     * false here and is assigned nowhere else in the class, so every report branch is skipped.
     */
    private boolean isDebug = false;

    /**
     * コンストラクタ
     * @param context
     * @param progressHandler
     */
    public DataImporter(Context context, Handler progressHandler) {
        // Keeps the handler that receives progress messages and fetches the shared helper
        // instances for both databases.
        mContext = context;
        mProgressHandler = progressHandler;
        mDBOpenHelper = DBOpenHelper.getInstance(context);
        mNMPDBOpenHelper = NMPDBOpenHelper.getInstance(mContext);
    }

    /**
     * Returns the handler that run() currently posts to.
     */
    public Handler getProgressHandler() {
        return mProgressHandler;
    }

    /**
     * Because the field is volatile, the import thread uses the new handler from its next send on.
     * Messages already sent stay queued on the old handler.
     */
    public void setProgressHandler(Handler progressHandler) {
        mProgressHandler = progressHandler;
    }

    /** 信用するパッケージと証明書の一覧 */
    private static PkgCertWhitelists sWhitelists = null;

    /**
     * Fills the static whitelist the first time checkPartner needs it. Each entry pairs an
     * accepted provider package name with the certificate string that goes with it. The context
     * parameter is not used here.
     */
    private static void buildWhitelists(Context context) {
        sWhitelists = new PkgCertWhitelists();
        // One entry for the release package name and one for its .debug name, each with its own
        // certificate string. Accepting another source package needs another add call here.
        sWhitelists.add("jp.co.galnevia.babymemo",        "91C4DC1C 508F8A35 C9B24B13 581E6F47 2705CCB2 4D2F6D89 D8D69F7A B6B0A2CE");
        sWhitelists.add("jp.co.galnevia.babymemo.debug",  "8FA2EE36 0E286C14 34D14A2B 77716D1B 9014C4DB 34DA2506 2957016A E92BD5E9");
    }

    /**
     * 信用できるか調べる。
     * @param context コンテキスト
     * @param pkgname パッケージ名
     * @return チェックOK. {@code true}
     */
    private static boolean checkPartner(Context context, String pkgname) {
        // Built once per process and then shared by every DataImporter instance.
        if (sWhitelists == null) {
            buildWhitelists(context);
        }

        // The result is whatever PkgCertWhitelists.test reports for this package against the
        // entries above.
        return sWhitelists.test(context, pkgname);
    }

    /**
     * ContentProviderのパッケージ名を取得する。
     * @param uri 対象URI
     * @return パッケージ名. 見つからないときは{@code null}
     */
    private String providerPkgname(Uri uri) {
        // resolveContentProvider finds the installed provider by the URI's authority alone.
        final PackageManager pm = mContext.getPackageManager();
        final ProviderInfo pi = pm.resolveContentProvider(uri.getAuthority(), 0);
        // If no installed app exposes that authority, the result is null, and run() then skips the
        // whitelist check.
        final String pkgname = (pi != null) ? pi.packageName : null;
        LogUtil.d(TAG, "#providerPkgname pkgname=" + pkgname);
        return pkgname;
    }

    /**
     * にんぷメモの移行対象データがあるかないか。
     * @return trueであればあり。
     */
    public boolean hasNMPData() {
        // Opens the NMP database just for this check and closes it before returning.
        SQLiteDatabase db = mNMPDBOpenHelper.getReadableDatabase();
        boolean initialized = ApplicationUtil.isInitializedNMP(db);
        db.close();
        return initialized;
    }

    /**
     * べびメモの移行対象データがあるかないか。
     * @return true: あり
     */
    public boolean hasBBMData() {
        // A failed query is logged and handled like an empty result, so a missing provider, or one
        // that refuses the query, makes this return false. A null cursor also counts as zero rows.
        Cursor cursor = null;
        try {
             cursor = mContext.getContentResolver().query(
                     BabyColumns.CONTENT_URI,
                     BabyColumns.COLUMN_ALL, null, null, null);
        } catch (Exception e) {
            LogUtil.e(TAG, "#hasBBMData", e);
        }
        // Only the baby table is counted, so diaries or comments with no baby rows still give
        // false.
        int babyCount = 0;
        if (cursor != null) {
            babyCount = cursor.getCount();
            cursor.close();
        }

        // For example, two baby rows give true and zero rows give false.
        return (babyCount > 0) ? true : false;
    }

    /**
     * Runs the whole import on the calling thread: the trust check, then the NMP phase, then the
     * BBM phase, then cleanup. A phase whose preference flag is already set is skipped. If a phase
     * throws inside its try, the error is logged, its transaction rolls back and its flag stays
     * unset, so the next run tries it again. The handler receives PROGRESS and MAX messages along
     * the way and CLOSE at the end, even when nothing was imported.
     */
    public void run() {
        // パッケージ名チェック
        final String pkgname = providerPkgname(BabyColumns.CONTENT_URI);
        // A null package name, meaning no provider answers for the BBM authority, lets the import
        // go on without the whitelist check.
        if (pkgname != null) {
            if (!checkPartner(mContext, pkgname)) {
                LogUtil.e(TAG, "信用できないアプリ");
                // The progress dialog cannot be cancelled: close it as at the end of the import.
                mProgressHandler.sendEmptyMessageDelayed(TopActivity.IMPORT_MESSAGE_WHAT_CLOSE, 2000);
                // Returning here happens before any database is opened or any flag is changed, so
                // the next run repeats the check.
                return;
            }
        }

        // Target directories for copied images. checkInsideDirectory keeps every output file
        // inside the matching one.
        final File babyDir = new File(FileUtil.getBabyDirectoryPath(mContext));
        final File diaryDir = new File(FileUtil.getDiaryDirectoryPath(mContext));
        // Both phases share this database and its transactions.
        final SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        // The extra reference is held for the whole run and is released just before the helpers
        // are closed.
        db.acquireReference();

        final HealthDAO healthDAO = new HealthDAO();
        final DiaryInfoDAO diaryDAO = new DiaryInfoDAO();

        // Stays empty unless isDebug is true, so the final log line prints nothing in that case.
        StringBuffer sb = new StringBuffer();
        if (isDebug) {
            sb.append("お子様画像ディレクトリ：").append(babyDir).append("\n");
            sb.append("日記画像ディレクトリ：").append(diaryDir).append("\n");
            sb.append("\n");
        }

        // The NMP phase runs on each call until it has once been marked done.
        if(!PreferenceUtil.getInstance(mContext).isImportedFromNinpuMemo()) {
            SQLiteDatabase nmpDB = mNMPDBOpenHelper.getReadableDatabase();
            // A null init info means the NMP source has nothing to move. The else branch below
            // still marks the phase done so it is not tried again.
            NMPInitInfoDTO initInfo = new NMPInitInfoDAO().getInitInfo(nmpDB);
            if (isDebug) {
                sb.append("にんぷメモ移行データ：").append(initInfo == null ? "なし" : "あり").append("\n");
            }
            if (initInfo != null) {
                // Resets the progress display to zero before the phase starts.
                Message msg = new Message();
                msg.what = TopActivity.IMPORT_MESSAGE_WHAT_PROGRESS;
                msg.obj = 0;
                mProgressHandler.sendMessage(msg);

                try {
                    // The init info, every diary and every weight of this phase commit together or
                    // not at all.
                    db.beginTransaction();

                    // 基本情報登録
                    InitInfoDAO dao = new InitInfoDAO();
                    // Copies date kind, expected date and pre-pregnancy weight from the NMP init
                    // info into a new init row.
                    InitInfoDTO dto = new InitInfoDTO();
                    dto.setDateKind(initInfo.getDateKind());
                    dto.setExpectedDate(initInfo.getExpectedDate());
                    dto.setPrepregnancyWeight(initInfo.getPrepregnancyWeight());
                    dao.insertInitInfo(db, dto);

                    // All NMP diary rows are read through one cursor. A null or empty cursor still
                    // lets the init info commit.
                    Cursor diaryCursor = new NMPDiaryInfoDAO().getCursorAll(nmpDB);
                    if (isDebug) {
                        sb.append("にんぷメモ日記件数：");
                    }
                    if (diaryCursor != null && diaryCursor.getCount() != 0) {
                        diaryCursor.moveToFirst();
                        final int count = diaryCursor.getCount();
                        if (isDebug) {
                            sb.append(count).append("\n");
                        }

                        // The maximum is the total row count, but progress only counts rows that
                        // produce a diary. For example, 10 rows with 3 empty ones end at progress
                        // 7 of 10.
                        msg = new Message();
                        msg.what = TopActivity.IMPORT_MESSAGE_WHAT_MAX;
                        msg.obj = count;
                        mProgressHandler.sendMessage(msg);
                        int i = 0;

                        // Walks from the first row to the last; moveToNext returning false ends
                        // the loop.
                        do {
                            // fetchRow reads the current row into a DTO. The debug text below
                            // reads the same row again by column index.
                            NMPDiaryInfoDTO diaryDTO = NMPDiaryInfoDAO.fetchRow(diaryCursor);

                            DiaryInfoDTO diaryInfoDTO = new DiaryInfoDTO();

                            if (isDebug) {
                                sb.append("ninpu diary:")
                                    .append(" index=").append(i)
                                    .append(" date=").append(diaryCursor.getInt(NMPDiaryInfoDAO.COLUMN_INDEX_DIARY_DATE))
                                    .append(" weight=").append(diaryCursor.getDouble(NMPDiaryInfoDAO.COLUMN_INDEX_WEIGHT))
                                    .append(" icon=").append(diaryCursor.getInt(NMPDiaryInfoDAO.COLUMN_INDEX_ICON_INDEX))
                                    .append(" img=").append(diaryCursor.getString(NMPDiaryInfoDAO.COLUMN_INDEX_IMAGE_NAME))
                                    .append(" memo=").append(diaryCursor.getString(NMPDiaryInfoDAO.COLUMN_INDEX_MEMO))
                                    .append("\n")
                                    ;
                            }
                            // アイコンか体重か画像かメモがあるなら、日記を作る。
                            if (diaryDTO.getIconIndex() != 0 ||
                                    diaryDTO.getWeight() != 0.0 ||
                                    !TextUtils.isEmpty(diaryDTO.getImageName()) ||
                                    !TextUtils.isEmpty(diaryDTO.getMemo())) {

                                // 日記情報
                                diaryInfoDTO.setDiaryDate(diaryDTO.getDiaryDate());
                                // A zero icon, an empty memo or an empty image name is left unset
                                // on the new diary instead of being copied.
                                if (diaryDTO.getIconIndex() != 0) {
                                    diaryInfoDTO.setIconIndex(diaryDTO.getIconIndex());
                                }
                                if (!TextUtils.isEmpty(diaryDTO.getMemo())) {
                                    diaryInfoDTO.setMemo(diaryDTO.getMemo());
                                }
                                if (!TextUtils.isEmpty(diaryDTO.getImageName())) {
                                    // The name gets ".png" appended, so "img01" becomes
                                    // "img01.png". This phase copies no image file; only the name
                                    // moves.
                                    diaryInfoDTO.setImageName(diaryDTO.getImageName() + ".png");
                                }
                                // Marks the row as coming from the NMP phase; the BBM phase uses
                                // MIGRATION_FLAG_BABY instead.
                                diaryInfoDTO.setMigrationFlag(Constant.MIGRATION_FLAG_NINPU);
                                // The diary is inserted even when only the weight is set, so every
                                // weight reading has a diary on the same date.
                                diaryDAO.insertDiaryInfo(db,  diaryInfoDTO);

                                // 体重情報
                                if (diaryDTO.getWeight() != null &&
                                        diaryDTO.getWeight() != 0) {
                                    // A weight reading becomes a separate health row with baby id
                                    // 0, dated like the diary.
                                    HealthDTO healthDTO = new HealthDTO();
                                    healthDTO.setBabyId(0);
                                    healthDTO.setMigrationFlag(Constant.MIGRATION_FLAG_NINPU);
                                    healthDTO.setRegistDate(diaryDTO.getDiaryDate());
                                    // Multiplied by 1000 and tagged with the kilogram unit: 55.5
                                    // becomes 55500.0 with WEIGHT_UNIT_KG. The BBM phase stores
                                    // its kilogram weights the same way.
                                    healthDTO.setWeight(diaryDTO.getWeight() * 1000d);
                                    healthDTO.setWeightUnit(HealthDTO.WEIGHT_UNIT_KG);
                                    healthDAO.insertHealth(db, healthDTO);
                                }

                                // Progress only advances for rows that produced a diary.
                                msg = new Message();
                                msg.what = TopActivity.IMPORT_MESSAGE_WHAT_PROGRESS;
                                msg.obj = ++i;
                                mProgressHandler.sendMessage(msg);
                            }

                            // Rows with no icon, weight, image or memo fall through to here
                            // without an insert or a progress message.
                            if (!diaryCursor.moveToNext()) break;
                        } while (true);
                        diaryCursor.close();
                    } else {
                        if (diaryCursor != null) {
                            diaryCursor.close();
                        }
                        if (isDebug) {
                            sb.append("0\n");
                        }
                    }

                    // Marks the transaction for commit. The preference flag is set right after it,
                    // still inside the try, so an exception earlier leaves both undone.
                    db.setTransactionSuccessful();
                    PreferenceUtil.getInstance(mContext).setImportedFromNinpuMemo(true);
                    
                    if (isDebug) {
                        sb.append("にんぷメモデータ書き込み完了\n");
                    }
                } catch(Exception e) {
                    // Failures in this phase are logged and swallowed. endTransaction then rolls
                    // back everything inserted since beginTransaction, and the BBM phase still
                    // runs.
                    LogUtil.e(TAG, "caught error at ninpu phase.", e);
                    if (isDebug) {
                        sb.append(ApplicationUtil.getStackTrace(e)).append("\n");
                    }
                } finally {
                    // Commits if setTransactionSuccessful was reached, otherwise rolls back.
                    db.endTransaction();
                }
            } else {
                // With no NMP init info there is nothing to move, so the phase is marked done
                // without a transaction.
                PreferenceUtil.getInstance(mContext).setImportedFromNinpuMemo(true);
            }
            if (isDebug) {
                sb.append("にんぷメモ移行終了\n");
            }
        }

        if (isDebug) {
            sb.append("\n");
        }

        // Unlike the NMP phase, an empty or null baby result leaves this flag unset, so each later
        // run queries the provider again.
        if(!PreferenceUtil.getInstance(mContext).isImportedFromBabyMemo()) {
            // Maps each source baby id to the row id insertBaby returned, for example {3=7}.
            // Diaries and comments look their baby up here, so babies must be imported first and
            // in the same run.
            HashMap<Integer, Integer> babyIdMap = new HashMap<Integer, Integer>();

            // Unlike in hasBBMData, an exception from this query is not caught here.
            Cursor babyCursor = mContext.getContentResolver().query(
                    BabyColumns.CONTENT_URI,
                    BabyColumns.COLUMN_ALL, null, null, null);
            if (isDebug) {
                sb.append("べびメモお子様件数：");
                sb.append("babyCursor is null?" + (babyCursor == null ? " null" :" not null"));
            }
            // A null or empty cursor skips the whole phase. The else branch below closes a
            // non-null cursor.
            if (babyCursor != null && babyCursor.getCount() != 0) {
                if (isDebug) {
                    sb.append(babyCursor.getCount()).append("\n");
                }

                // Resets the progress display to zero for the BBM phase.
                Message msg = new Message();
                msg.what = TopActivity.IMPORT_MESSAGE_WHAT_PROGRESS;
                msg.obj = 0;
                mProgressHandler.sendMessage(msg);

                try {
                    // Babies, diaries and comments commit together, so one failure caught below
                    // rolls all three back.
                    db.beginTransaction();

                    // 赤ちゃん
                    BabyDAO dao = new BabyDAO();
                    // Columns are read by position 0 to 4 (id, name, sex, birth date, image name),
                    // so the code depends on the order of BabyColumns.COLUMN_ALL.
                    babyCursor.moveToFirst();
                    do {
                        if (isDebug) {
                            sb.append(" baby_id=").append(babyCursor.getInt(0));
                            sb.append(" name=").append(babyCursor.getString(1));
                            sb.append(" sex=").append(babyCursor.getInt(2));
                            sb.append(" bd=").append(babyCursor.getInt(3));
                            sb.append(" img=").append(babyCursor.getString(4));
                            sb.append("\n");
                        }

                        Uri imageUri = null;

                        // The source id is only used as the map key and in the image URI; the new
                        // row gets its own id from insertBaby.
                        final int babyId = babyCursor.getInt(0);
                        final BabyDTO babyDTO = new BabyDTO();
                        // Any sex value other than 1 becomes "f", so 0 and 2 both map to "f".
                        babyDTO.setName(babyCursor.getString(1));
                        // 1：男性、0：女性、その他
                        babyDTO.setSex(babyCursor.getInt(2) == 1 ? "m" : "f");
                        // The birth date is copied as the same int value.
                        babyDTO.setBirthDate(babyCursor.getInt(3));

                        babyDTO.setMigrationFlag(Constant.MIGRATION_FLAG_BABY);
                        // The baby image name is kept as it is, with no extension added, both on
                        // the new row and in the source URI after the source baby id.
                        if (!TextUtils.isEmpty(babyCursor.getString(4))) {
                            babyDTO.setImageName(babyCursor.getString(4));
                            imageUri = Uri.parse("content://jp.co.galnevia.babymemo.baby/" + babyId + "/" + babyDTO.getImageName());
                        }
                        // The baby is inserted before its image is copied, so a failed copy still
                        // leaves the row and its map entry.
                        final long newBabyId = dao.insertBaby(db, babyDTO);
                        // The (int) cast keeps the low 32 bits of the returned long row id.
                        babyIdMap.put(babyId, (int)newBabyId);

                        // Copy errors, including a failed directory check, are caught for each
                        // baby on its own. They are logged, the baby row stays, and the loop goes
                        // on inside the same transaction.
                        try {
                            if (imageUri != null) {
                                if (isDebug) {
                                    sb.append("お子様画像：").append(imageUri).append("\n");
                                }

                                // The output name comes from the source row as is.
                                final String imageName = babyDTO.getImageName();
                                final File outFile = new File(babyDir, imageName);
                                // checkInsideDirectory throws for a name that resolves outside
                                // babyDir, for example "../x.png", and the copy is then skipped.
                                checkInsideDirectory(babyDir, outFile);
                                if (isDebug) {
                                    sb.append("出力ファイル：")
                                    .append(outFile.getCanonicalPath()).append("\n");
                                }
                                // The read-only descriptor from the provider is closed by
                                // try-with-resources once FileUtil.copyFile has written to the
                                // canonical output path.
                                try (ParcelFileDescriptor pfd = mContext.getContentResolver().openFileDescriptor(imageUri, "r")) {
                                    FileUtil.copyFile(pfd.getFileDescriptor(), outFile.getCanonicalPath());
                                }
                            }
                        } catch(Exception e) {
                            LogUtil.e(TAG, "write baby image", e);
                            if (isDebug) {
                                sb.append(ApplicationUtil.getStackTrace(e)).append("\n");
                            }
                        }

                        if (isDebug) {
                            sb.append("\n");
                        }
                        // moveToNext returning false ends the baby loop.
                        if (!babyCursor.moveToNext()) break;
                    } while (true);
                    // The babyCursor variable is reused for the diary and comment queries below.
                    babyCursor.close();
                    if (isDebug) {
                        sb.append("べびメモお子様終了\n");
                        sb.append("\n");
                    }

                    // 日記
                    babyCursor = mContext.getContentResolver().query(
                            DiaryColumns.CONTENT_URI,
                            DiaryColumns.COLUMN_ALL, null, null, "diary_date");
                    // The diary query above sorts by diary_date. Its columns 0 to 7 are read by
                    // position: baby id, date, height, weight, weight unit, icon, image name,
                    // memo.
                    if (isDebug) {
                        sb.append("べびメモ日記件数：");
                    }
                    // Having no diaries is not a failure: the babies imported above still commit.
                    if (babyCursor == null || babyCursor.getCount() == 0) {
                        if (babyCursor != null) {
                            babyCursor.close();
                        }
                        if (isDebug) {
                            sb.append("0\n");
                        }
                    } else {
                        // Move to the first row before the do-while loop reads it.
                        babyCursor.moveToFirst();
                        final int count = babyCursor.getCount();
                        if (isDebug) {
                            sb.append(count).append("\n");
                        }

                        // The maximum is reset to the diary count. As in the NMP phase, progress
                        // only counts rows that are kept.
                        msg = new Message();
                        msg.what = TopActivity.IMPORT_MESSAGE_WHAT_MAX;
                        msg.obj = count;
                        mProgressHandler.sendMessage(msg);

                        // Progress counter for this diary loop, restarted at 0.
                        int i = 0;
                        do {
                            if (isDebug) {
                                sb.append("baby diary ind=").append(i)
                                .append(" babyId=").append(babyCursor.getInt(0))
                                .append(" date=").append(babyCursor.getInt(1))
                                .append(" height=").append(babyCursor.getDouble(2))
                                .append(" weight=").append(babyCursor.getDouble(3))
                                .append(" weightu=").append(babyCursor.getInt(4))
                                .append(" icon=").append(babyCursor.getInt(5))
                                .append(" img=").append(babyCursor.getString(6))
                                .append(" memo=").append(babyCursor.getString(7))
                                .append("\n");
                            }

                            Uri imageUri = null;
                            String imageFileName = null;

                            // Source baby id; babyIdMap translates it for image names and health
                            // rows.
                            final int babyId = babyCursor.getInt(0);
                            final int diaryDate = babyCursor.getInt(1);
                            final double height = babyCursor.getDouble(2);
                            final double weight = babyCursor.getDouble(3);
                            final int weightUnit = babyCursor.getInt(4);
                            final int iconIndex = babyCursor.getInt(5);
                            final String imageName = babyCursor.getString(6);
                            final String memo = babyCursor.getString(7);

                            // Record
                            if (height != 0 || weight != 0 || iconIndex != 0 || !TextUtils.isEmpty(imageName) || !TextUtils.isEmpty(memo)) {
                                // A row with no height, weight, icon, image or memo is skipped
                                // entirely and sends no progress.
                                final DiaryInfoDTO nextDTO = new DiaryInfoDTO();
                                nextDTO.setDiaryDate(diaryDate);
                                nextDTO.setMigrationFlag(Constant.MIGRATION_FLAG_BABY);

                                if (iconIndex != 0) {
                                    // Icons are renumbered: 2 becomes 1, 16 becomes 13, and an
                                    // index above 37 becomes 0.
                                    final int newIconIndex = convertBabyMemoDiaryIconIndex(iconIndex);
                                    nextDTO.setIconIndex(newIconIndex);
                                    if (isDebug) {
                                        sb.append("新/旧アイコン：").append(nextDTO.getIconIndex()).append(":").append(iconIndex).append("\n");
                                    }
                                }
                                if (!TextUtils.isEmpty(imageName)) {
                                    // The image is fetched from the diary provider under the
                                    // source baby id with ".png" appended, but saved under a name
                                    // built from the mapped id. Baby 3 mapped to 7 with image
                                    // "abc" gives "baby_7_abc.png", so equal image names of
                                    // different babies stay apart in one directory. A baby id
                                    // missing from the map puts "null" into the name.
                                    imageUri = Uri.parse("content://jp.co.galnevia.babymemo.diary/" + babyId + "/" + imageName + ".png");
                                    imageFileName = "baby_" + babyIdMap.get(babyId) + "_" + imageName + ".png";
                                    nextDTO.setImageName(imageFileName);
                                }
                                if (!TextUtils.isEmpty(memo)) {
                                    nextDTO.setMemo(memo);
                                }
                                // The row keeps this image name even when the copy below fails.
                                diaryDAO.insertDiaryInfo(db,  nextDTO);

                                // As for babies, a copy failure only logs and does not end the
                                // transaction.
                                try {
                                    if (imageUri != null) {
                                        if (isDebug) {
                                            sb.append("日記画像：").append(imageUri).append("\n");
                                        }

                                        // The output file is diaryDir plus the name built above.
                                        File outFile = new File(diaryDir, imageFileName);
                                        // Checked against diaryDir the same way as baby images.
                                        checkInsideDirectory(diaryDir, outFile);
                                        if (isDebug) {
                                            sb.append("出力ファイル：")
                                            .append(outFile.getCanonicalPath()).append("\n");
                                        }

                                        try (ParcelFileDescriptor pfd = mContext.getContentResolver().openFileDescriptor(imageUri, "r")) {
                                            FileUtil.copyFile(pfd.getFileDescriptor(), outFile.getCanonicalPath());
                                        }
                                    }
                                } catch(Exception e) {
                                    // The log names the source baby id and date so the failed row
                                    // can be found.
                                    LogUtil.e(TAG, "write diary image. babyId=" + babyId + " date=" + diaryDate, e);
                                    if (isDebug) {
                                        sb.append(ApplicationUtil.getStackTrace(e)).append("\n");
                                    }
                                }

                                if (isDebug) {
                                    sb.append("\n");
                                }
                                // Height or weight gives one health row for the mapped baby on the
                                // diary date, next to the diary inserted above.
                                if (height != 0 || weight != 0) {
                                    if (isDebug) {
                                        sb.append("身長・体重登録\n");
                                        sb.append(" babyId=").append(babyIdMap.get(babyId)).append(" registDate=").append(diaryDate);
                                    }
                                    HealthDTO healthDTO = new HealthDTO();
                                    // The baby id here is the one from babyIdMap, not the source
                                    // id.
                                    healthDTO.setBabyId(babyIdMap.get(babyId));
                                    healthDTO.setMigrationFlag(Constant.MIGRATION_FLAG_BABY);
                                    healthDTO.setRegistDate(diaryDate);
                                    // A zero height is left unset.
                                    if (height != 0) {
                                        healthDTO.setHeight(height);
                                        if (isDebug) {
                                            sb.append(" height=").append(height);
                                        }
                                    }
                                    // A zero weight is left unset.
                                    if (weight != 0) {
                                        double healthWeight = weight;
                                        // Weight unit code 2 multiplies the value by 1000 and tags
                                        // it as kilograms, as in the NMP phase: 3.2 becomes
                                        // 3200.0. Every other code, including 0, keeps the value
                                        // and tags it as grams.
                                        if (weightUnit == 2) {
                                            healthWeight *= 1000;
                                            healthDTO.setWeightUnit(HealthDTO.WEIGHT_UNIT_KG);
                                        } else {
                                            healthDTO.setWeightUnit(HealthDTO.WEIGHT_UNIT_G);
                                        }
                                        healthDTO.setWeight(healthWeight);
                                        if (isDebug) {
                                            sb.append(" weight=").append(healthWeight);
                                            sb.append(" weightu=").append(healthDTO.getWeightUnit());
                                        }
                                    } else {
                                        // Rows with only a height still get the gram unit.
                                        healthDTO.setWeightUnit(HealthDTO.WEIGHT_UNIT_G);
                                    }

                                    // Inserted into the same transaction as the diary.
                                    healthDAO.insertHealth(db, healthDTO);
                                }

                                // Progress again counts only rows that were kept.
                                msg = new Message();
                                msg.what = TopActivity.IMPORT_MESSAGE_WHAT_PROGRESS;
                                msg.obj = ++i;
                                mProgressHandler.sendMessage(msg);

                                if (isDebug) {
                                    sb.append("\n");
                                }
                            }

                            // moveToNext returning false ends the diary loop.
                            if (!babyCursor.moveToNext()) break;
                        } while (true);
                        babyCursor.close();
                    }
                    if (isDebug) {
                        sb.append("べびメモ日記終了\n");
                        sb.append("\n");
                    }

                    // コメント（べびメモタイムライン）
                    if (isDebug) {
                        sb.append("べびメモTL件数：");
                    }
                    // Timeline comments: every source row becomes one comment, with no skipping of
                    // empty rows.
                    final CommentInfoDAO commentDAO = new CommentInfoDAO();
                    // The query is sorted by comment_date. Columns 1 to 4 are read (baby id, date,
                    // comment, icon); column 0 is not used.
                    babyCursor = mContext.getContentResolver().query(
                            CommentColumns.CONTENT_URI,
                            CommentColumns.COLUMN_ALL, null, null, "comment_date");
                    // Having no comments still lets the babies and diaries commit.
                    if (babyCursor == null || babyCursor.getCount() == 0) {
                        if (babyCursor != null) {
                            babyCursor.close();
                        }
                        if (isDebug) {
                            sb.append("0\n");
                        }
                    } else {
                        babyCursor.moveToFirst();
                        final int count = babyCursor.getCount();
                        if (isDebug) {
                            sb.append(count).append("\n");
                        }

                        // Progress is reset to 0 with no new MAX message, so the handler keeps the
                        // last maximum it received.
                        msg = new Message();
                        msg.what = TopActivity.IMPORT_MESSAGE_WHAT_PROGRESS;
                        msg.obj = 0;
                        mProgressHandler.sendMessage(msg);

                        // Progress counter for the comment loop.
                        int i = 0;
                        do {
                            if (isDebug) {
                                sb.append("timeline idx=" + i)
                                .append(" babyId=" + babyCursor.getInt(1))
                                .append(" commentDate=" + (babyCursor.getLong(2) * 100l))
                                .append(" comment=" + babyCursor.getString(3))
                                .append(" icon=" + babyCursor.getInt(4))
                                .append("\n");
                            }

                            // Translated through babyIdMap below, as for diaries.
                            final int babyId = babyCursor.getInt(1);
                            // The source date is multiplied by 100, so 123456 becomes 12345600.
                            // getLong keeps the product in a long.
                            final long commentDate = babyCursor.getLong(2) * 100;
                            final String comment = babyCursor.getString(3);
                            final int iconIndex = babyCursor.getInt(4);

                            CommentInfoDTO nextDTO = new CommentInfoDTO();
                            // The comment is tied to the mapped baby id.
                            nextDTO.setBabyId(babyIdMap.get(babyId));
                            nextDTO.setMigrationFlag(Constant.MIGRATION_FLAG_BABY);
                            // The icon index is copied as it is, unlike diary icons, which are
                            // renumbered.
                            nextDTO.setIconIndex(iconIndex);
                            nextDTO.setCommentDate(commentDate);
                            nextDTO.setComment(comment);
                            // Inserted into the same transaction as the babies and diaries.
                            commentDAO.insertCommentInfo(db, nextDTO);

                            // Every comment advances progress by one.
                            msg = new Message();
                            msg.what = TopActivity.IMPORT_MESSAGE_WHAT_PROGRESS;
                            msg.obj = ++i;
                            mProgressHandler.sendMessage(msg);

                            if (isDebug) {
                                sb.append("\n");
                            }

                            // moveToNext returning false ends the comment loop.
                            if (!babyCursor.moveToNext()) break;
                        } while (true);
                        babyCursor.close();
                    }

                    // Commits all three steps. The flag is set after this, so the phase runs again
                    // if any step threw.
                    db.setTransactionSuccessful();
                    if (isDebug) {
                        sb.append("べびメモデータ書き込み完了\n");
                        sb.append("\n");
                    }
                    // Marks the BBM phase done so later runs skip it.
                    PreferenceUtil.getInstance(mContext).setImportedFromBabyMemo(true);
                } catch(Exception e) {
                    // Logged and swallowed like the NMP phase; run() goes on to the cleanup below.
                    LogUtil.e(TAG, "cauht error at baby phase.", e);
                    if (isDebug) {
                        sb.append(ApplicationUtil.getStackTrace(e)).append("\n");
                    }
                } finally {
                    // Commits if setTransactionSuccessful was reached, otherwise rolls back all
                    // three steps.
                    db.endTransaction();
                }
            } else {
                // No babies: only the cursor is closed, and the flag stays unset.
                if (babyCursor != null) {
                    babyCursor.close();
                }
                if (isDebug) {
                    sb.append("0\n");
                }
            }
            if (isDebug) {
                sb.append("べびメモ移行終了\n");
            }
        }

        // Both transactions are finished by now. The extra reference taken at the start is
        // released, then both helpers are closed.
        db.releaseReference();
        mDBOpenHelper.close();
        mNMPDBOpenHelper.close();
        // CLOSE is posted 2000 ms from now. The report message below is sent without delay, so it
        // reaches the handler first.
        mProgressHandler.sendEmptyMessageDelayed(TopActivity.IMPORT_MESSAGE_WHAT_CLOSE, 2000);

        // Sends the report so the handler can use it, only when isDebug is true.
        if (isDebug) {
            Message msg = new Message();
            msg.what = TopActivity.IMPORT_MESSAGE_WHAT_CLIP_TEXT;
            msg.obj = sb.toString();
            mProgressHandler.sendMessage(msg);
        }

        // Logs the report, which is empty when isDebug is false.
        LogUtil.d(TAG, sb.toString());
    }

    /**
     * ファイルがディレクトリの中にあるか調べる。
     * @param dir ディレクトリ
     * @param file 対象ファイル
     * @throws IOException ディレクトリの外にあるとき
     */
    private static void checkInsideDirectory(File dir, File file) throws IOException {
        // Adding the separator makes the check compare whole path segments. With dir "/a/img",
        // "/a/img/x" passes while "/a/img2/x" and "/a/img" itself fail. getCanonicalPath resolves
        // ".." and symbolic links before the comparison.
        final String dirPath = dir.getCanonicalPath() + File.separator;
        // A file outside the directory makes this throw an IOException, which ends that image's
        // copy.
        if (!file.getCanonicalPath().startsWith(dirPath)) {
            throw new IOException("file is outside of directory: " + file.getName());
        }
    }

    /**
     * べびメモの日記アイコン番号を変換します。
     * @param babyMemoDiaryIconIndex 変換元のアイコン番号
     * @return 変換後のアイコン番号
     */
    private static int convertBabyMemoDiaryIconIndex(int babyMemoDiaryIconIndex) {
        // Indexes with no case, including 0 and anything above 37, keep this 0.
        int newIconIndex = 0;
        // Only source values 1 to 37 are mapped; for example 1 becomes 26, 16 becomes 13 and 26
        // becomes 14.
        switch(babyMemoDiaryIconIndex) {
        case 1: newIconIndex = 26; break;
        case 2: newIconIndex = 1; break;
        case 3: newIconIndex = 2; break;
        case 4: newIconIndex = 3; break;
        case 5: newIconIndex = 27; break;
        case 6: newIconIndex = 28; break;
        case 7: newIconIndex = 29; break;
        case 8: newIconIndex = 30; break;
        case 9: newIconIndex = 31; break;
        case 10: newIconIndex = 32; break;
        case 11: newIconIndex = 33; break;
        case 12: newIconIndex = 34; break;
        case 13: newIconIndex = 35; break;
        case 14: newIconIndex = 36; break;
        case 15: newIconIndex = 37; break;
        case 16: newIconIndex = 13; break;
        case 17: newIconIndex = 38; break;
        case 18: newIconIndex = 39; break;
        case 19: newIconIndex = 40; break;
        case 20: newIconIndex = 41; break;
        case 21: newIconIndex = 42; break;
        case 22: newIconIndex = 43; break;
        case 23: newIconIndex = 44; break;
        case 24: newIconIndex = 45; break;
        case 25: newIconIndex = 46; break;
        case 26: newIconIndex = 14; break;
        case 27: newIconIndex = 15; break;
        case 28: newIconIndex = 16; break;
        case 29: newIconIndex = 17; break;
        case 30: newIconIndex = 18; break;
        case 31: newIconIndex = 19; break;
        case 32: newIconIndex = 20; break;
        case 33: newIconIndex = 21; break;
        case 34: newIconIndex = 22; break;
        case 35: newIconIndex = 23; break;
        case 36: newIconIndex = 24; break;
        case 37: newIconIndex = 25; break;
        }
        // run() stores this value as the new diary icon.
        return newIconIndex;
    }
}
