/*
 * Wraps one action-log JSON object, which may arrive inside an error wrapper, and lets callers
 * test, remove or overwrite values found by a list of keys. A key ending in "[]" fans out over
 * every element of that array. Each public operation walks the path recursively: matches goes
 * through containsMatch, removeValue through removeValues and matchesValue, and replaceValue
 * through replaceValues. Edits are made in place on the held JSONObject, so toJsonString
 * afterwards serializes the changed log. The matched and modified flags record outcomes across
 * calls, and mismatches are reported at the level set by setLogLevel.
 */
package actionlog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.keys.ActionLogKey;
import logging.Logger;
import utils.JsonUtils;
import settings.LogLevel;

/**
 * JSONとして格納されたActionLogの、任意の階層以下に対して値の削除、置換、一致確認を行う。
 */
public class ModifiableActionLog
{
    //! log tag
    private static final String TAG = "g";

    //! ログ出力のレベル
    private LogLevel logLevel = LogLevel.WARN;
    //! ActionLog本体
    private JSONObject actionLog = null;
    //! エラーのとき設定される
    private JSONArray errorInfo = null;
    //! 指定された操作の操作先が階層内に含まれるかどうかフラグ
    private boolean matched = false;
    //! 指定された操作によりActionLogが変更されたかどうかフラグ
    private boolean modified = false;

    /**
     * コンストラクタ
     *
     * @param actionLogJsonStr ActionLogのJSON文字列
     */
    public ModifiableActionLog(@NonNull final String actionLogJsonStr) throws JSONException
    {
        // The input takes one of two shapes. If it has an "errorInfo" array, the inner "actionLog"
        // object is what later operations work on, and the error array is kept aside for
        // toJsonString. Otherwise the whole parsed object is the log.
        try
        {
            JSONObject actionLog = new JSONObject(actionLogJsonStr);

            // "errorInfo"キーが存在するか確認
            if (JsonUtils.optJSONArray("errorInfo", actionLog) == null)
            {
                // エラーではない場合
                this.actionLog = actionLog;
            }else
            {
                // エラーの場合
                this.errorInfo = JsonUtils.optJSONArray("errorInfo", actionLog);
                // getJSONObject throws when the wrapper has no "actionLog" object. That exception
                // goes through the same catch as a parse failure, so the constructor fails instead
                // of leaving actionLog null.
                this.actionLog = actionLog.getJSONObject("actionLog");
            }
        }catch (final JSONException e)
        {
            Logger.getInstance().error(TAG, "Cannot create ModifiableActionLog. content is invalid format." + e);
            // The exception is rethrown after logging, so a caller never receives an instance
            // built from malformed input.
            throw e;
        }
    }

    /**
     * 値の型が配列型の場合、中身を取り出すための型を返す
     *
     * @param valueType 値の型
     * @return 値の中身を取り出すための型
     */
    @NonNull
    private ValueType toScalarType(@NonNull final ValueType valueType)
    {
        ValueType retVal = valueType;

        // Only the three array types are mapped to their element type, for example STRING_ARRAY to
        // STRING and LONG_ARRAY to LONG. Scalar types come back unchanged, so calling this on an
        // already scalar type is harmless.
        switch (valueType)
        {
            case STRING_ARRAY:
                retVal = ValueType.STRING;
                break;
            case INTEGER_ARRAY:
                retVal = ValueType.INTEGER;
                break;
            case LONG_ARRAY:
                retVal = ValueType.LONG;
                break;
        }

        return retVal;
    }

    /**
     * ActionLogの階層構造が一致し、かつ指定したpatternと一致する値があるかどうかチェックする。
     *
     * (ただし、配列の場合、その中の一つがpatternと一致すれば可とする)
     *
     * @param actionLogTree   ActionLogの階層構造
     * @param valueHeaderTree 削除・置換対象の値へのパス
     * @param pattern         値との一致を確認する文字列
     * @return ActionLogの階層構造が一致し、かつ指定したpatternと一致する値があればtrue、なければfalse
     */
    private boolean containsMatch(@NonNull final JSONObject actionLogTree, @NonNull final List<String> valueHeaderTree, @NonNull final ValueType valueType, @NonNull final String pattern)
    {

        // Stays false unless a leaf comparison succeeds. An unsupported type at the leaf therefore
        // ends as "no match" without setting the matched flag.
        boolean foundMatch = false;

        // The path is copied before its head is removed, so the caller's list is not changed. This
        // matters because the array branch passes the same shortened list to each element's
        // recursive call.
        final List<String> headerList = new ArrayList<>(valueHeaderTree);
        // The path must hold at least one key, otherwise get(0) throws. Recursion keeps this true
        // because it only happens when more than one key is left, and it removes exactly one.
        final String headerPath = headerList.get(0);

        // With one key left, this object is where the value is compared. With more keys, the code
        // descends first and the comparison happens deeper.
        if (1 == headerList.size())
        {
            // 末端要素の場合
            if (isArrayKey(headerPath))
            {
                // 配列である場合

                // Arrayであることがわかっているキーの末尾についている "[]" を削除する
                final String arrayKey = stripArraySuffix(headerPath);
                // ArrayであることがわかっているキーからJSONArrayを取り出す
                final JSONArray json = JsonUtils.optJSONArray(arrayKey, actionLogTree);
                // A missing key or a non-array value under that key both count as no match.
                if (json == null)
                {
                    log("Invalidate operation do not match. Array named \"" + arrayKey + "\" is not included in ActionLog");
                    return false;
                }
                // The value type must agree with what is stored. For example, the path ["tags[]"]
                // with STRING_ARRAY compares each string in "tags", and any scalar type reaching
                // this switch falls to default.
                switch (valueType)
                {
                    case STRING_ARRAY:
                        if (!JsonUtils.isStringArray(json))
                        {
                            log("Invalidate operation do not match. \"" + arrayKey + "\" is not string array");
                            return false;
                        }

                        // 配列の中身それぞれに対して検証
                        for (int i = 0; i < json.length(); ++i)
                        {
                            final String value = JsonUtils.optStringAt(i, json);

                            // isStringArray has already checked every element, so a null here
                            // should not occur. If it does, that element is skipped and the scan
                            // goes on.
                            if (null == value)
                            {
                                Logger.getInstance().error(TAG, "Internal error : This case is impossible because it has already been checked by JsonUtils.isStringArray()");
                                continue;
                            }

                            // Pattern.matches needs the whole value to match the regex. For
                            // example, pattern "a" does not match "ab", but "a.*" does. A
                            // malformed regex throws PatternSyntaxException, which matches() does
                            // not catch.
                            if (Pattern.matches(pattern, value))
                            {
                                // patternと一致する値が存在した場合
                                matched = true;
                                foundMatch = true;
                                break;
                            }
                        }
                        break;
                    case INTEGER_ARRAY:
                        if (!JsonUtils.isIntegerArray(json))
                        {
                            log("Invalidate operation do not match. \"" + arrayKey + "\" is not integer array");
                            return false;
                        }

                        // 配列の中身それぞれに対して検証
                        for (int i = 0; i < json.length(); ++i)
                        {
                            Integer value = JsonUtils.optIntegerAt(i, json);

                            if (null == value)
                            {
                                Logger.getInstance().error(TAG, "Internal error : This case is impossible because it has already been checked by JsonUtils.isIntegerArray()");
                                continue;
                            }

                            // The pattern is parsed again for each element and only when an
                            // element is reached. A non-numeric pattern therefore throws
                            // NumberFormatException up to matches() for a non-empty array, while
                            // an empty array just returns false.
                            if (value == Integer.parseInt(pattern))
                            {
                                // patternと一致する値が存在した場合
                                matched = true;
                                foundMatch = true;
                                break;
                            }
                        }
                        break;
                    case LONG_ARRAY:
                        if (!JsonUtils.isLongArray(json))
                        {
                            log("Invalidate operation do not match. \"" + arrayKey + "\" is not long array");
                            return false;
                        }

                        // 配列の中身それぞれに対して検証
                        for (int i = 0; i < json.length(); ++i)
                        {
                            final Long value = JsonUtils.optLongAt(i, json);

                            if (null == value)
                            {
                                Logger.getInstance().error(TAG, "Internal error : This case is impossible because it has already been checked by JsonUtils.isLongArray()");
                                continue;
                            }

                            // Both sides unbox to long before ==, so this compares numeric values,
                            // not object identity.
                            if (value == Long.parseLong(pattern))
                            {
                                // patternと一致する値が存在した場合
                                matched = true;
                                foundMatch = true;
                                break;
                            }
                        }
                        break;
                    // Reached when an array key is paired with a scalar type, for example "tags[]"
                    // with STRING. The result is false and the matched flag is not touched.
                    default:
                        Logger.getInstance().warn(TAG, "Invalidate operation failed. Invalid type : " + valueType.getValue());
                        break;
                }
            }else
            {
                // 配列ではない場合
                switch (valueType)
                {
                    case STRING:
                        // 要素を抜き出す
                        final String value = JsonUtils.optString(headerPath, actionLogTree);
                        // A missing key, a non-string value and a failed regex all give the same
                        // false result and log message.
                        if (value == null || !Pattern.matches(pattern, value))
                        {
                            log("Invalidate operation do not match. \"" + headerPath + "\" is not string");
                            return false;
                        }
                        matched = true;
                        foundMatch = true;
                        break;
                    case INTEGER:
                        // 要素を抜き出す
                        final Integer valueInt = JsonUtils.optInteger(headerPath, actionLogTree);
                        // Because of the short-circuit, the pattern is parsed only when the value
                        // exists. A missing key returns false even with a non-numeric pattern.
                        if (valueInt == null || valueInt != Integer.parseInt(pattern))
                        {
                            log("Invalidate operation do not match. \"" + headerPath + "\" is not integer");
                            return false;
                        }
                        matched = true;
                        foundMatch = true;
                        break;
                    case LONG:
                        // 要素を抜き出す
                        final Long valueLong = JsonUtils.optLong(headerPath, actionLogTree);
                        if (valueLong == null || valueLong != Long.parseLong(pattern))
                        {
                            log("Invalidate operation do not match. \"" + headerPath + "\" is not long");
                            return false;
                        }
                        matched = true;
                        foundMatch = true;
                        break;
                    // Reached when a plain key is paired with an array type. No match is recorded.
                    default:
                        Logger.getInstance().warn(TAG, "Invalidate operation failed. Invalid type : " + valueType.getValue());
                        break;
                }
            }
        }else
        {
            // 末端要素以外
            if (isArrayKey(headerPath))
            {
                // Arrayであることがわかっているキーの末尾についている "[]" を削除する
                final String arrayKey = stripArraySuffix(headerPath);

                // ArrayであることがわかっているキーからJSONArrayを取り出す
                final JSONArray arrJson = JsonUtils.optJSONArray(arrayKey, actionLogTree);
                // An intermediate array step needs an array at that key. Otherwise the search
                // stops with false.
                if (arrJson == null)
                {
                    log("Invalidate operation do not match. Array named \"" + arrayKey + "\" is not included in ActionLog");
                    return false;
                }

                // 残りのHeaderXから自分を削除
                headerList.remove(0);
                // 中身それぞれに対して検証
                for (int i = 0; i < arrJson.length(); ++i)
                {
                    // 要素を抜き出す
                    final JSONObject childJson = JsonUtils.optJSONObjectAt(i, arrJson);
                    // An element that is not an object ends the whole search with false, even if
                    // later elements would have matched. Earlier elements have already been
                    // checked.
                    if (childJson == null)
                    {
                        Logger.getInstance().warn(TAG, "Invalidate operation failed. \"" + arrayKey + "\" element is not JSONObject");
                        return false;
                    }
                    // 再帰呼び出しして検証
                    if (containsMatch(childJson, headerList, valueType, pattern))
                    {
                        // The first element whose subtree matches ends the loop. Later elements
                        // are not visited.
                        return true;
                    }
                }
            }else
            {
                // 要素を抜き出す
                final JSONObject target = JsonUtils.optJSONObject(headerPath, actionLogTree);
                // An intermediate plain key must hold an object to descend into. A missing key or
                // a scalar value gives false.
                if (target == null)
                {
                    log("Invalidate operation do not match. \"" + headerPath + "\" is not included in ActionLog");
                    return false;
                }

                // 残りのHeaderXから自分を削除
                headerList.remove(0);
                // 再帰呼び出しして検証
                return containsMatch(target, headerList, valueType, pattern);
            }
        }

        // Reached only after a leaf comparison, or after an array loop in which no element
        // matched.
        return foundMatch;
    }

    /**
     * パラメータ文字列の配列の階層指定かどうかチェックする
     *
     * @param headerPath 項目名が入っているパラメータ文字列
     * @return 配列の階層指定の場合は true, そうでなければ false
     */
    private boolean isArrayKey(@NonNull final String headerPath)
    {
        // Only a trailing "[]" marks an array step. A key such as "a[]b" is treated as a plain
        // object key.
        return headerPath.endsWith("[]");
    }

    /**
     * メッセージをログ出力する
     *
     * @param message 出力するメッセージ
     */
    private void log(final String message)
    {
        // Picks the Logger method for the configured level, which is WARN unless setLogLevel
        // changed it. Any other level value writes nothing. Only messages sent through this method
        // follow the level; the direct Logger calls elsewhere in the class always use their fixed
        // level.
        switch (logLevel)
        {
            case VERBOSE:
                Logger.getInstance().verbose(TAG, message);
                break;
            case DEBUG:
                Logger.getInstance().debug(TAG, message);
                break;
            case INFO:
                Logger.getInstance().info(TAG, message);
                break;
            case WARN:
                Logger.getInstance().warn(TAG, message);
                break;
            case ERROR:
                Logger.getInstance().error(TAG, message);
                break;
        }
    }

    /**
     * JSONObjectの内部要素が指定したpatternと一致するかどうかチェックする。(ただし、配列の場合、その中の一つがpatternと一致すれば可とする)
     *
     * @param jObject         JSONObject
     * @param valueHeaderTree 削除対象の値へのパス
     * @param pattern         値との一致を確認する文字列
     * @return ActionLogの階層構造が一致し、かつ指定したpatternと一致する値があればtrue、なければfalse
     */
    private boolean matchesValue(@Nullable final Object jObject, @NonNull final List<String> valueHeaderTree, @NonNull final ValueType valueType, @NonNull final String pattern)
    {
        // A missing key comes back from opt as null. So a path that runs off the data simply does
        // not match.
        if (jObject == null)
        {
            return false;
        }

        // The path is copied so the caller's list is not changed. Array callers reuse one
        // shortened list for every element.
        final List<String> headerList = new ArrayList<>(valueHeaderTree);

        // An empty path means jObject is itself the value to compare. This differs from
        // containsMatch, which compares against a named key in the last object.
        if (0 == headerList.size())
        {
            // 末端要素の場合
            switch (valueType)
            {
                case STRING:
                    if (JsonUtils.isString(jObject))
                    {
                        // This is a full-string regex match, as in containsMatch. A value of a
                        // different JSON type skips to the break and returns false.
                        return Pattern.matches(pattern, ((String)jObject));
                    }
                    break;
                case INTEGER:
                    if (JsonUtils.isInteger(jObject))
                    {
                        try
                        {
                            // The pattern is parsed only after the value is known to be an
                            // integer. A parse failure is caught here, so unlike containsMatch, a
                            // non-numeric pattern never reaches the caller as an exception.
                            return Integer.parseInt(pattern) == ((Integer) jObject);
                        }catch (final NumberFormatException e)
                        {
                            Logger.getInstance().warn(TAG, "Remove operation failed. \"" + pattern + "\" is not integer value.");
                            return false;
                        }
                    }
                    break;
                case LONG:
                    if (JsonUtils.isLong(jObject))
                    {
                        try
                        {
                            return Long.parseLong(pattern) == JsonUtils.toLong(jObject);
                        }catch (final NumberFormatException e)
                        {
                            Logger.getInstance().warn(TAG, "Remove operation failed. \"" + pattern + "\" is not long value.");
                            return false;
                        }
                    }
                    break;
                // Array types reach this branch when the path ends without a final "[]" step. For
                // example, path ["v"] with STRING_ARRAY never matches.
                default:
                    Logger.getInstance().warn(TAG, "Remove operation failed. Illegal inner value type(\"" + valueType.getValue() + "\").");
                    break;
            }
        }else
        {
            // 末端要素以外
            final JSONObject actionLogTree;
            // Descending needs an object. A scalar or array met while keys remain means no match.
            if (jObject instanceof JSONObject)
            {
                actionLogTree = (JSONObject) jObject;
            }else
            {
                Logger.getInstance().warn(TAG, "Remove operation failed. Illegal inner type.");
                return false;
            }
            final String headerPath = headerList.get(0);
            if (isArrayKey(headerPath))
            {
                // 配列指定の場合

                // Arrayであることがわかっているキーの末尾についている "[]" を削除する
                final String arrayKey = stripArraySuffix(headerPath);
                // ArrayであることがわかっているキーからJSONArrayを取り出す
                final JSONArray json = JsonUtils.optJSONArray(arrayKey, actionLogTree);
                if (json == null)
                {
                    log("Remove operation do not match. Array named \"" + arrayKey + "\" is not included in ActionLog");
                    return false;
                }

                // 次のHeaderXの対象
                headerList.remove(0);
                // Changes to the element type only when the array is the last step. For example,
                // path ["tags[]"] with STRING_ARRAY compares each element of "tags" as STRING,
                // while ["items[]", "name"] keeps the original type for the deeper step.
                ValueType subValueType = valueType;
                // 次の要素を取り出す先が末端要素の場合、最後に保存している値を取り出すためのタイプに変更する
                if (headerList.size() == 0)
                {
                    subValueType = toScalarType(valueType);
                }

                for (int i = 0; i < json.length(); ++i)
                {
                    // 中身それぞれに対して検証
                    try
                    {
                        final Object jsonChild = json.get(i);
                        // Elements can be scalars or objects, and the recursive call handles both.
                        // The first element that matches ends the scan with true.
                        if (matchesValue(jsonChild, headerList, subValueType, pattern))
                        {
                            return true;
                        }
                    }catch (final JSONException e)
                    {
                        // Failing to read one element is logged and the scan moves on to the next.
                        // It does not abort the whole check.
                        Logger.getInstance().logThrowable(TAG, "Failed to get JSONArray element", e);
                    }
                }
            }else
            {
                // 次の要素を取り出す
                final Object child = actionLogTree.opt(headerPath);

                // 残りのHeaderXから自分を削除
                headerList.remove(0);
                // 再帰呼び出しして検証
                return matchesValue(child, headerList, valueType, pattern);
            }
        }

        // Reached when the leaf type did not match or when no array element matched. This method
        // never sets the matched flag.
        return false;
    }

    /**
     * ActionLog内の事前にArrayであることが確定しているキーの末尾についている "[]" を削除し、Arrayの項目名のみを抜き取る。
     *
     * @param headerPath 末尾に"[]"がついたキー
     * @return Arrayの項目名のみを抜き取ったキー
     */
    @NonNull
    private String stripArraySuffix(@NonNull final String headerPath)
    {
        // "[]"の末尾の位置を算出
        final int endIndex = headerPath.lastIndexOf("[]");

        // "[]"を削除してreturn
        return headerPath.substring(0, endIndex);
    }

    /**
     * Remove対象のProperty名が一致するノードの項目値が、patternに完全一致した場合は削除する
     *
     * @param actionLogTree         ActionLogの階層構造
     * @param valueHeaderTree       patternとの比較対象の階層構造
     * @param valuesBelowRemoveTree 削除対象となる項目の階層構造
     * @param pattern               patternの文字列
     * @param valueType             値の型
     */
    private void removeValues(@NonNull final JSONObject actionLogTree, @NonNull final List<String> valueHeaderTree, @NonNull final HeaderValues valuesBelowRemoveTree, @NonNull final ValueType valueType, @NonNull final String pattern)
    {
        // The path is copied so that each array element's recursive call gets its own list.
        final List<String> headerList = new ArrayList<>(valueHeaderTree);

        // As in containsMatch, the path must not be empty.
        final String headerPath = headerList.get(0);
        // Removal only deletes array elements, so the last step of valueHeaderTree must be an
        // array key. A plain key here does nothing.
        if (1 == headerList.size())
        {
            // 末端要素の場合
            if (!isArrayKey(headerPath))
            {
                log("Remove operation do not match. \"" + headerPath + "\" is not array");
                return;
            }
            // For example, "events[]" becomes "events".
            final String arrayKey = stripArraySuffix(headerPath);

            final JSONArray arr = JsonUtils.optJSONArray(arrayKey, actionLogTree);
            if (arr == null)
            {
                log("Remove operation do not match. Array named \"" + arrayKey + "\" is not included in ActionLog");
                return;
            }

            // 削除対象の確認
            final List<String> valueList = valuesBelowRemoveTree.getValues();
            // valuesBelowRemoveTree is the path inside each element down to the value being
            // compared. When that path is empty, the elements themselves are compared. In that
            // case STRING_ARRAY becomes STRING so each element is tested as a single value.
            ValueType subValueType = valueType;
            if (valueList.size() == 0)
            {
                subValueType = toScalarType(valueType);
            }

            // Elements are removed from a copy while arr stays unchanged for reading. The log is
            // only written if at least one element was removed.
            JSONArray validArray = null;
            try
            {
                // The copy is made by serializing and parsing again, which gives a separate array.
                // If the copy fails, the method returns with the log unchanged.
                validArray = new JSONArray(arr.toString());
            }catch (final JSONException e)
            {
                Logger.getInstance().warn(TAG, "Failed to create JSONArray");
                return;
            }

            // 配列の最後から patternと値が一致する要素を削除する
            for (int i = arr.length() - 1; i >= 0; --i)
            {
                try
                {
                    final Object jsonChild = arr.get(i);
                    // For example, with path ["events[]"], sub-path ["type"], STRING and "click",
                    // every object in "events" whose "type" fully matches "click" is removed.
                    if (matchesValue(jsonChild, valueList, subValueType, pattern))
                    {
                        // The loop runs from the last index down. Removing index i from validArray
                        // only shifts indices already visited, so lower indices still line up with
                        // arr. For example, [a,b,a] with pattern "a" removes index 2 to give
                        // [a,b], keeps index 1, then removes index 0 to give [b].
                        validArray.remove(i);
                    }
                }catch (final JSONException e)
                {
                    Logger.getInstance().logThrowable(TAG, "Failed to get JSONArray element", e);
                    // A failed element read ends this array's processing before the copy is
                    // stored, so no partial removal is written.
                    return;
                }
            }

            // 削除があった場合のみ、新しいJSONArrayを上書きセットする
            if (validArray.length() != arr.length())
            {
                try
                {
                    // This runs only when the copy got shorter. modified is set only after the put
                    // succeeds.
                    actionLogTree.put(arrayKey, validArray);
                    modified = true;
                }catch (final JSONException e)
                {
                    Logger.getInstance().warn(TAG, "Remove operation failed. Cannot overwrite \"" + arrayKey + "\"");
                    return;
                }
            }
        }else
        {
            // 末端要素以外
            if (isArrayKey(headerPath))
            {
                // 配列の場合
                final String arrayKey = stripArraySuffix(headerPath);

                // 再帰呼び出し用にArrayの下位の項目を取得

                final JSONArray arr = JsonUtils.optJSONArray(arrayKey, actionLogTree);
                // A missing intermediate array means nothing to remove under this branch.
                if (arr == null)
                {
                    log("Remove operation do not match. Array named \"" + arrayKey + "\" is not included in ActionLog");
                    return;
                }

                // 次のHeaderXの対象
                headerList.remove(0);

                for (int i = 0; i < arr.length(); i++)
                {
                    // Each object element is processed on its own, using the same remaining path.
                    final JSONObject child = JsonUtils.optJSONObjectAt(i, arr);
                    if (child == null)
                    {
                        // A non-object element stops the loop. Elements before it may already have
                        // had values removed, and those changes stay.
                        Logger.getInstance().warn(TAG, "Remove operation failed. \"" + arrayKey + "\" element is not JSONObject");
                        return;
                    }
                    // The same sub-path, type and pattern go to every element. Matches are removed
                    // in every array reached, not just the first one.
                    removeValues(child, headerList, valuesBelowRemoveTree, valueType, pattern);
                }
            }else
            {
                // 再帰呼び出し用に下位の項目を取得
                final JSONObject child = JsonUtils.optJSONObject(headerPath, actionLogTree);
                // An intermediate plain key must hold an object. Otherwise nothing is removed.
                if (child == null)
                {
                    log("Remove operation do not match. \"" + headerPath + "\" is not included in ActionLog");
                    return;
                }

                // 次のHeaderXの対象
                headerList.remove(0);
                // Descends with the head key removed. The leaf array step is handled when a single
                // key is left.
                removeValues(child, headerList, valuesBelowRemoveTree, valueType, pattern);
            }
        }
    }

    /**
     * Replace対象のHeaderXのProperty名が一致するノードの項目値をすべてnewValueで置き換える
     *
     * @param actionLogTree  ActionLogの階層構造
     * @param headerXTree    置換対象となる項目の階層構造
     * @param repValueString 置換値
     */
    private void replaceValues(@NonNull final JSONObject actionLogTree, @NonNull final List<String> headerXTree, @NonNull final ValueType valueType, @NonNull final String repValueString)
    {
        // The path is copied so that sibling array elements each get their own list.
        final List<String> headerList = new ArrayList<>(headerXTree);

        final String headerPath = headerList.get(0);
        // No pattern is used here. Every value reached by the path is overwritten.
        if (1 == headerList.size())
        {
            // 末端要素の場合
            if (isArrayKey(headerPath))
            {
                // 配列の場合

                final String arrayKey = stripArraySuffix(headerPath);

                // カッコを取って置換する
                final JSONArray arr = JsonUtils.optJSONArray(arrayKey, actionLogTree);
                if (arr == null)
                {
                    log("Replace operation do not match. Array named \"" + arrayKey + "\" is not included in ActionLog");
                    return;
                }

                // A new array is built, and it keeps the original length. For example, [1,2,3]
                // with INTEGER_ARRAY and "7" becomes [7,7,7]. An empty array is replaced by an
                // empty array and modified is still set to true.
                final JSONArray replacedArr = new JSONArray();
                switch (valueType)
                {
                    case STRING_ARRAY:
                        // The existing elements must already be of the requested type. On a
                        // mismatch the array is left as it was.
                        if (!JsonUtils.isStringArray(actionLogTree.opt(arrayKey)))
                        {
                            log("Replace operation do not match. \"" + arrayKey + "\" is not string array");
                            return;
                        }
                        // 配列の中身を指定された値に変換する
                        for (int i = 0; i < arr.length(); i++)
                        {
                            // The replacement text is stored as is, with no conversion, for every
                            // element position.
                            replacedArr.put(repValueString);
                        }

                        try
                        {
                            actionLogTree.put(arrayKey, replacedArr);
                        }catch (final JSONException e)
                        {
                            Logger.getInstance().logThrowable(TAG, "Replace operation failed. Cannot replace \"" + arrayKey + "\"", e);
                            return;
                        }
                        modified = true;
                        break;
                    case INTEGER_ARRAY:
                        if (!JsonUtils.isIntegerArray(actionLogTree.opt(arrayKey)))
                        {
                            log("Replace operation do not match. \"" + arrayKey + "\" is not integer array");
                            return;
                        }

                        final Integer repIntValue;
                        try
                        {
                            // Parsed once before the loop. A non-numeric value returns before
                            // anything is written, so the array keeps its old contents.
                            repIntValue = Integer.valueOf(repValueString);
                        }catch (final NumberFormatException e)
                        {
                            Logger.getInstance().warn(TAG, "Replace operation failed. Value(\"" + repValueString + "\") is not number");
                            return;
                        }

                        // 配列の中身を指定された値に変換する
                        for (int i = 0; i < arr.length(); i++)
                        {
                            replacedArr.put(repIntValue);
                        }

                        try
                        {
                            actionLogTree.put(arrayKey, replacedArr);
                        }catch (final JSONException e)
                        {
                            Logger.getInstance().logThrowable(TAG, "Replace operation failed. Cannot replace \"" + arrayKey + "\"", e);
                            return;
                        }
                        // modified is set only after the new array has been stored.
                        modified = true;

                        break;
                    case LONG_ARRAY:
                        if (!JsonUtils.isLongArray(actionLogTree.opt(arrayKey)))
                        {
                            log("Replace operation do not match. \"" + arrayKey + "\" is not long array");
                            return;
                        }

                        final Long repLongValue;
                        try
                        {
                            // Parsed once before the loop, just as for integers. A parse failure
                            // leaves the array unchanged.
                            repLongValue = Long.valueOf(repValueString);
                        }catch (final NumberFormatException e)
                        {
                            Logger.getInstance().warn(TAG, "Replace operation failed. Value(\"" + repValueString + "\") is not number");
                            return;
                        }

                        // 配列の中身を指定された値に変換する
                        for (int i = 0; i < arr.length(); i++)
                        {
                            replacedArr.put(repLongValue);
                        }

                        try
                        {
                            actionLogTree.put(arrayKey, replacedArr);
                        }catch (final JSONException e)
                        {
                            Logger.getInstance().logThrowable(TAG, "Replace operation failed. Cannot replace \"" + arrayKey + "\"", e);
                            return;
                        }
                        modified = true;
                        break;
                    default:
                        // Reached when an array key is paired with a scalar type. Nothing is
                        // written.
                        Logger.getInstance().warn(TAG, "Replace operation failed. Invalid type : " + valueType.getValue());
                        break;
                }
            }else
            {
                // 配列以外
                switch (valueType)
                {
                    // The existing value must already be a string. A missing key also fails this
                    // check, so replace never creates a new key.
                    case STRING:
                        // 設定しようとする値の型が正しいかどうか確認
                        if (!JsonUtils.isString(actionLogTree.opt(headerPath)))
                        {
                            log("Replace operation do not match. \"" + headerPath + "\" is not string");
                            return;
                        }
                        // 文字列として指定された値で置換して戻す
                        try
                        {
                            // modified comes after put, so it stays false if put throws.
                            actionLogTree.put(headerPath, repValueString);
                            modified = true;
                        }catch (final JSONException e)
                        {
                            Logger.getInstance().logThrowable(TAG, "Replace operation failed. Cannot replace \"" + headerPath + "\"", e);
                            return;
                        }
                        break;
                    case INTEGER:
                        // 設定しようとする値の型が正しいかどうか確認
                        if (!JsonUtils.isInteger(actionLogTree.opt(headerPath)))
                        {
                            log("Replace operation do not match. \"" + headerPath + "\" is not integer");
                            return;
                        }
                        // 文字列として指定された値で置換して戻す
                        try
                        {
                            // numberチェックを行う
                            actionLogTree.put(headerPath, Integer.parseInt(repValueString));
                            // Integer.parseInt runs before put. A non-numeric replacement
                            // therefore leaves the old value in place and does not set modified.
                            modified = true;
                        }catch (final NumberFormatException e)
                        {
                            Logger.getInstance().warn(TAG, "Replace operation failed. Value(\"" + repValueString + "\") is not number");
                            return;
                        }catch (final JSONException e)
                        {
                            Logger.getInstance().logThrowable(TAG, "Replace operation failed. Cannot replace \"" + headerPath + "\"", e);
                            return;
                        }
                        break;
                    case LONG:
                        // 設定しようとする値の型が正しいかどうか確認
                        if (!JsonUtils.isLong(actionLogTree.opt(headerPath)))
                        {
                            log("Replace operation do not match. \"" + headerPath + "\" is not long");
                            return;
                        }
                        // 文字列として指定された値で置換して戻す
                        try
                        {
                            // numberチェックを行う
                            actionLogTree.put(headerPath, Long.parseLong(repValueString));
                            // A value outside the long range fails parsing the same way and leaves
                            // the old value unchanged.
                            modified = true;
                        }catch (final NumberFormatException e)
                        {
                            Logger.getInstance().warn(TAG, "Replace operation failed. Value(\"" + repValueString + "\") is not number");
                            return;
                        }catch (final JSONException e)
                        {
                            Logger.getInstance().logThrowable(TAG, "Replace operation failed. Cannot replace \"" + headerPath + "\"", e);
                            return;
                        }
                        break;
                    default:
                        // Reached when a plain key is paired with an array type. Nothing is
                        // written.
                        Logger.getInstance().warn(TAG, "Replace operation failed. Invalid type : " + valueType.getValue());
                        break;
                }
            }
        }else
        {
            // 末端要素以外
            if (isArrayKey(headerPath))
            {
                // 配列の場合

                final String arrayKey = stripArraySuffix(headerPath);
                // 再帰呼び出し用にArrayの下位の項目を取得

                final JSONArray arr = JsonUtils.optJSONArray(arrayKey, actionLogTree);
                // A missing intermediate array means nothing is replaced under this branch.
                if (arr == null)
                {
                    log("Replace operation do not match. Array named \"" + arrayKey + "\"  is not included in ActionLog");
                    return;
                }
                // 次のHeaderXの対象
                headerList.remove(0);

                // Every object element gets the replacement independently, so all matching leaves
                // across the array are overwritten.
                for (int i = 0; i < arr.length(); i++)
                {
                    final JSONObject child = JsonUtils.optJSONObjectAt(i, arr);
                    if (child == null)
                    {
                        // A non-object element stops the loop. Elements before it keep their
                        // replaced values.
                        Logger.getInstance().warn(TAG, "Replace operation failed. \"" + arrayKey + "\" element is not JSONObject");
                        return;
                    }
                    replaceValues(child, headerList, valueType, repValueString);
                }
            }else
            {
                // 再帰呼び出し用に下位の項目を取得
                final JSONObject child = JsonUtils.optJSONObject(headerPath, actionLogTree);
                // An intermediate plain key must hold an object. Otherwise nothing is replaced.
                if (child == null)
                {
                    log("Replace operation do not match. \"" + headerPath + "\"  is not included in ActionLog");
                    return;
                }

                // 次のHeaderXの対象
                headerList.remove(0);
                // Descends with the head key removed until one key is left, and the leaf is
                // written there.
                replaceValues(child, headerList, valueType, repValueString);
            }
        }
    }

    /**
     * ActionLogからactionTypeIdを取得する
     *
     * @return actionTypeId文字列
     */
    @Nullable
    public String getActionTypeId()
    {
        String retVal = null;

        // Reads from the inner log, so this also works for error-wrapped input. The value must be
        // an integer. For example, 12 gives "12", while a missing key or a non-integer value gives
        // null.
        final Integer actionTypeIdInt = JsonUtils.optInteger(ActionLogKey.actionTypeId.getValue(), actionLog);
        if (actionTypeIdInt == null)
        {
            Logger.getInstance().error(TAG, "ActionTypeId not found in ActionLog");
        }else
        {
            retVal = String.valueOf(actionTypeIdInt);
        }

        return retVal;
    }

    /**
     * JSON文字列に変換する
     *
     * @return JSONオブジェクトの文字列
     */
    @Nullable
    public String toJsonString()
    {
        final JSONObject jObject;

        // For error-wrapped input, a wrapper is rebuilt that holds only "actionLog" and
        // "errorInfo". Any other keys in the original wrapper were not kept by the constructor, so
        // they do not appear in the output.
        if (errorInfo != null)
        {
            jObject = new JSONObject();
            try
            {
                jObject.put("actionLog", actionLog);
                jObject.put("errorInfo", errorInfo);
            }catch (final JSONException e)
            {
                // Returns null if either put fails.
                return null;
            }
        }else
        {
            // Removals and replacements change this object in place, so the output reflects every
            // edit made so far.
            jObject = actionLog;
        }

        return jObject.toString();
    }

    /**
     * 値の一致を確認する。
     *
     * @param actionLogHeaderTree ActionLogの階層構造
     * @param pattern             patternの文字列
     */
    public void matches(@NonNull final HeaderValues actionLogHeaderTree, @NonNull final ValueType valueType, @NonNull final String pattern)
    {
        try
        {
            // The return value is ignored, and the outcome is read through isMatched. matched is
            // only ever set to true, so once any call on this instance matches, isMatched stays
            // true. Unlike remove and replace, this also runs on error-wrapped logs.
            containsMatch(actionLog, actionLogHeaderTree.getValues(), valueType, pattern);
        }catch (final NumberFormatException e)
        {
            // Caught when an integer or long pattern is not numeric. matched keeps whatever value
            // it had before the call.
            Logger.getInstance().warn(TAG, "Invalidate operation failed. \"" + pattern + "\" is not number value.");
        }
    }

    /**
     * 値が一致したか否かを返す
     *
     * @return 完全一致した場合はtrue、しなければfalse
     */
    public boolean isMatched()
    {
        // Meaningful only after matches() has run. It reports whether any call so far has matched.
        return matched;
    }

    /**
     * 指定した要素を削除する
     *
     * @param actionLogHeaderTree ActionLogの階層構造
     * @param headerXTree         削除対象となる項目の階層構造
     * @param pattern             patternの文字列
     */
    public void removeValue(@NonNull final HeaderValues actionLogHeaderTree, @NonNull final HeaderValues headerXTree, @NonNull final ValueType valueType, @NonNull final String pattern)
    {
        // Error-wrapped logs are never changed. The call returns without logging anything.
        if (errorInfo != null)
        {
            return;
        }
        // actionLogHeaderTree's keys locate the array. headerXTree is passed whole so each element
        // can supply its own sub-path to the compared value.
        removeValues(actionLog, actionLogHeaderTree.getValues(), headerXTree, valueType, pattern);
    }

    /**
     * 指定した要素を置き換える
     *
     * @param actionLogHeaderTree ActionLogの階層構造
     * @param newValue            置換値
     */
    public void replaceValue(@NonNull final HeaderValues actionLogHeaderTree, @NonNull final ValueType valueType, @NonNull final String newValue)
    {
        if (errorInfo != null)
        {
            // As with removal, error-wrapped logs are left untouched.
            return;
        }
        replaceValues(actionLog, actionLogHeaderTree.getValues(), valueType, newValue);
    }

    /**
     * ログ出力のログレベルを設定する。
     * APP側のログレベルをセットしてください。
     *
     * @param logLevel ログレベル
     */
    public void setLogLevel(final LogLevel logLevel)
    {
        // Affects only messages that go through log(). Direct Logger calls in this class ignore
        // this setting.
        this.logLevel = logLevel;
    }

}
