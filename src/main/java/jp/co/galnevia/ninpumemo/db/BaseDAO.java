package jp.co.galnevia.ninpumemo.db;

/**
 * DBアクセス基底
 *
 * <p>
 * 共通の処理等あればここで記述する。
 * </p>
 *
 */
public class BaseDAO {
}
