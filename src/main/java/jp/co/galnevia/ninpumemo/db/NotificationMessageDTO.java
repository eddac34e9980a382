package jp.co.galnevia.ninpumemo.db;

/**
 * Holder for one notification_message row. NotificationMessageDAO fills every field on each read.
 * The Integer fields come from getInt and are never null there, while title and the two messages
 * are null when their columns are null.
 */
public class NotificationMessageDTO {
    private Integer id;
        private String title;
        private Integer settingId;
        private Integer age;
        private String nowMessage;
        private String beforeMessage;
        /**
         * @return the id
         */
        public Integer getId() {
            return id;
        }
        /**
         * @param id the id to set
         */
        public void setId(Integer id) {
            this.id = id;
        }
        /**
         * @return the title
         */
        public String getTitle() {
            return title;
        }
        /**
         * @param title the title to set
         */
        public void setTitle(String title) {
            this.title = title;
        }
        /**
         * @return the settingId
         */
        public Integer getSettingId() {
            return settingId;
        }
        /**
         * @param settingId the settingId to set
         */
        public void setSettingId(Integer settingId) {
            this.settingId = settingId;
        }
        /**
         * @return the age
         */
        public Integer getAge() {
            return age;
        }
        /**
         * @param age the age to set
         */
        public void setAge(Integer age) {
            this.age = age;
        }
        /**
         * @return the nowMessage
         */
        public String getNowMessage() {
            return nowMessage;
        }
        /**
         * @param nowMessage the nowMessage to set
         */
        public void setNowMessage(String nowMessage) {
            this.nowMessage = nowMessage;
        }
        /**
         * @return the beforeMessage
         */
        public String getBeforeMessage() {
            return beforeMessage;
        }
        /**
         * @param beforeMessage the beforeMessage to set
         */
        public void setBeforeMessage(String beforeMessage) {
            this.beforeMessage = beforeMessage;
        }

}
