/*
 * Gson model of the pay-type reply. msg holds the game amount, the rate and a list of channels,
 * and each channel has an id, a name, an icon address and an exchange rate. Only getters exist, so
 * all JSON values come from Gson alone. isCheck and bitmap are the only fields other code writes
 * afterwards.
 */
package com.zaltaro.nativesdk.module;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 支付方式列表的回复
 */
public class PayTypeBean extends CommonBean {
    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public static class MsgBean {
        private int enter_game_amount;// 游戏币数量
        private int rate;// 游戏币与元的比例
        /**
         * Null when the JSON omits the list, so callers must check it before iterating.
         */
        private List<GamePayChannelListBean> game_pay_channel_list;

        public int getEnter_game_amount() {
            return enter_game_amount;
        }

        public int getRate() {
            return rate;
        }

        public List<GamePayChannelListBean> getGame_pay_channel_list() {
            return game_pay_channel_list;
        }

        public static class GamePayChannelListBean {
            private String id;
            private String name;
            private String icon;// 图标地址
            private int exchange_rate;
            /**
             * A public plain field that Gson would also fill if the JSON carried an isCheck key;
             * otherwise it starts false.
             */
            public boolean isCheck;// 是否选中，只在界面上设置
            /**
             * 图标，下载后由代码设置；transient 让 Gson 跳过它，不从 JSON 读取
             */
            public transient Bitmap bitmap;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public int getExchange_rate() {
                return exchange_rate;
            }
        }
    }
}
