/*
 * Holds the SDK's start-up settings (game id, game name, promotion id and account, access key, a
 * fixed server address and a debug flag) and maps them to an "option" table through xUtils
 * annotations. The usual path is getOption, which checks the file name, lets fromJson read and
 * parse a JSON asset into a Builder-built instance, then passes that instance through
 * checkOptionParams. Getters fall back to "" whenever TextHelper.isNotEmpty rejects a field, so
 * the validation calls isEmpty on them directly. All fields are final, so an instance does not
 * change after construction.
 */
package com.ixtalor.sdk.open.data;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import com.ixtalor.sdk.core.util.FileHelper;
import com.ixtalor.sdk.core.util.TextHelper;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "option")
public class Option {

    /**
     * No constructor or builder sets this field, so every instance carries the same address, and
     * the ipAddress test in checkOptionParams passes as long as this constant is non-blank.
     */
    @Column(name = "ip_address")
    private final String ipAddress = "https://api.sdk-host.example";

    /**
     * autoGen is false, so the caller's gameId value, not a generated number, is the row key.
     */
    @Column(autoGen = false, isId = true, name = "id")
    private final String gameId;
    @Column(name = "game_name")
    private final String gameName;
    @Column(name = "promote_id")
    private final String promoteId;
    @Column(name = "promote_account")
    private final String promoteAccount;
    @Column(name = "access_key")
    private final String accessKey;
    private final boolean isDebug;

    public interface OnOptionSaveCallback {
        void onSuccess(Option option);

        void onFailure(String error);
    }

    public Option(String gameId, String gameName, String promoteId,
                  String promoteAccount, String accessKey, boolean isDebug) {
        this.gameId = gameId;
        this.gameName = gameName;
        this.promoteId = promoteId;
        this.promoteAccount = promoteAccount;
        this.accessKey = accessKey;
        this.isDebug = isDebug;
    }

    public Option(Builder builder) {
       this.promoteId = builder.promoteId;
       this.promoteAccount = builder.promoteAccount;
       this.gameId = builder.gameId;
       this.gameName = builder.gameName;
       this.accessKey = builder.accessKey;
       this.isDebug = builder.isDebug;
    }

    /**
     * Produces all-empty strings with debug on; such an instance fails checkOptionParams at its
     * first test, gameId.
     */
    public Option() {
        this("","","","","", true);
    }

    /**
     * Checks run in a fixed order: a blank name throws NullPointerException, a name not ending in
     * ".json" throws IllegalArgumentException (the match is case-sensitive, so "config.JSON" is
     * rejected), then a parse failure throws NullPointerException, and finally validation runs on
     * the same instance that is returned.
     */
    public static Option getOption(String fileName) {
        if(TextHelper.isEmpty(fileName)){
            throw new NullPointerException("缺少配置文件!");
        }
        if(!fileName.endsWith(".json")){
            throw new IllegalArgumentException("配置文件格式不正确!");
        }
        Option option = fromJson(fileName);
        if (option == null) {
            throw new NullPointerException("缺少配置参数，请完善配置文件!");
        }
        return checkOptionParams(option);
    }

    /**
     * Throws on the first of gameId, gameName, accessKey and ipAddress that is empty or consists
     * only of spaces; promoteId and promoteAccount may stay blank. Only the space character is
     * stripped here, so a gameName of "   " becomes "" and throws, while a tab passes.
     */
    public static Option checkOptionParams(Option option) {
        if (option.getGameId().isEmpty() || option.getGameId().replaceAll(" +", "").length() <= 0) {
            throw new NullPointerException("初始化SDK时缺少gameId值!");
        }
        if (option.getGameName().isEmpty() || option.getGameName().replaceAll(" +", "").length() <= 0) {
            throw new NullPointerException("初始化SDK时缺少gameName值!");
        }
        if (option.getAccessKey().isEmpty() || option.getAccessKey().replaceAll(" +", "").length() <= 0) {
            throw new NullPointerException("初始化SDK时缺少accessKey值!");
        }
        if (option.getIpAddress().isEmpty() || option.getIpAddress().replaceAll(" +", "").length() <= 0) {
            throw new NullPointerException("初始化SDK时缺少ipAddress值!");
        }
        return option;
    }

    public String getGameId() {
        return TextHelper.isNotEmpty(gameId) ? gameId : "";
    }

    public String getGameName() {
        return TextHelper.isNotEmpty(gameName) ? gameName : "";
    }

    public String getPromoteId() {
        return TextHelper.isNotEmpty(promoteId) ? promoteId : "";
    }

    public String getPromoteAccount() {
        return TextHelper.isNotEmpty(promoteAccount) ? promoteAccount : "";
    }

    public String getAccessKey() {
        return TextHelper.isNotEmpty(accessKey) ? accessKey : "";
    }

    public String getIpAddress() {
        return TextHelper.isNotEmpty(ipAddress) ? ipAddress : "";
    }

    public boolean isDebug() {
        return isDebug;
    }

    /**
     * Prints the raw fields, accessKey included; a null field shows as "null", not the "" the
     * getters would give.
     */
    @Override
    public String toString() {
        return "{" +
                "gameId='" + gameId + '\'' +
                ", gameName='" + gameName + '\'' +
                ", promoteId='" + promoteId + '\'' +
                ", promoteAccount='" + promoteAccount + '\'' +
                ", accessKey='" + accessKey + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", isDebug=" + isDebug +
                '}';
    }

    /**
     * Empty or missing file content throws instead of returning null; only malformed JSON yields
     * null. A missing key becomes "" via optString and false via optBoolean, so an absent isDebug
     * means non-debug, unlike the no-arg constructor's true.
     */
    public static Option fromJson(String assetFileName) {
        String jsonContent = FileHelper.getAssetsFileContent(assetFileName);
        if (jsonContent == null || TextHelper.isEmpty(jsonContent)){
            throw new NullPointerException("缺少配置参数，请完善配置文件!");
        }
        try {
            JSONObject jsonobj = new JSONObject(jsonContent);

            // replaceAll removes every space, inner ones too, so "my game" becomes "mygame"; trim
            // then removes any remaining leading or trailing control characters such as tabs or
            // newlines.
            String promoteId = jsonobj.optString("promoteId").replaceAll(" +", "").trim();
            String promoteAccount = jsonobj.optString("promoteAccount").replaceAll(" +", "").trim();
            String gameId = jsonobj.optString("gameId").replaceAll(" +", "").trim();
            String gameName = jsonobj.optString("gameName").replaceAll(" +", "").trim();
            String accessKey = jsonobj.optString("accessKey").replaceAll(" +", "").trim();
            boolean isDebug = jsonobj.optBoolean("isDebug");

            return Option.newBuilder()
                            .setPromoteId(promoteId)
                            .setPromoteAccount(promoteAccount)
                            .setGameId(gameId)
                            .setGameName(gameName)
                            .setAccessKey(accessKey)
                            .setDebug(isDebug)
                            .build();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Unset string fields stay null and an unset debug flag stays false; the Option getters later
     * turn the nulls into "".
     */
    public static class Builder{

        private String promoteId;
        private String promoteAccount;
        private String gameId;
        private String gameName;
        private String accessKey;
        private boolean isDebug;

        public Builder setPromoteId(String promoteId){
            this.promoteId = promoteId;
            return this;
        }

        public Builder setPromoteAccount(String promoteAccount){
            this.promoteAccount = promoteAccount;
            return this;
        }

        public Builder setGameId(String gameId){
            this.gameId = gameId;
            return this;
        }

        public Builder setGameName(String gameName){
            this.gameName = gameName;
            return this;
        }

        public Builder setAccessKey(String accessKey){
            this.accessKey = accessKey;
            return this;
        }

        public Builder setDebug(boolean debug){
            isDebug = debug;
            return this;
        }

        /**
         * The constructor copies the builder's current values, so setter calls after build do not
         * affect the returned Option.
         */
        public Option build(){
            return new Option(this);
        }
    }

    public static Builder newBuilder(){
        return new Builder();
    }
}
