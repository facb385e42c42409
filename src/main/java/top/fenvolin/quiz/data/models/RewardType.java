package top.fenvolin.quiz.data.models;

/**
 * از این کلاس برای محدود کردن انواع جایزه استفاده می‌شود.
 *
 * انواع جوایز شامل سکه‌، قلب و ترکیبی (سکه + قلب) وجود دارد.
 *
 * @sealed کلاس حالت بسته است.
 * @property Coins    پاداش شامل مقدار مشخصی سکه
 * @property Lives    پاداش شامل مقدار مشخصی قلب
 * @property Mixed    پاداش شامل مقداری سکه و قلب
 * @property None     پاداش به هیچ عنوان وجود ندارد.
 */
public abstract sealed class RewardType {
    /**
     * The private constructor means only the nested classes here can extend RewardType, so a
     * reward is always one of None, Coins, Lives or Mixed.
     */
    private RewardType() {
    }

    /**
     * زمانی که پاداشی وجود ندارد از این آبجکت می‌توان استفاده کرد.
     */
    public static final class None extends RewardType {
        private None() {
        }

        /**
         * This is the one shared None value, and its constructor is private, so comparing against
         * INSTANCE by identity is enough.
         */
        public static final None INSTANCE = new None();
    }

    /**
     * پاداش صرفاً شامل سکه است.
     * @constructor coins مقدار سکه در جایزه
     */
    public static final class Coins extends RewardType {
        private final int coins;

        /**
         * The amount is stored as given, and zero or negative values are not rejected.
         */
        public Coins(int coins) {
            this.coins = coins;
        }

        public final int getCoins() {
            return coins;
        }
    }

    /**
     * پاداش صرفاً شامل قلب است.
     * @constructor lives مقدار قلب در جایزه
     */
    public static final class Lives extends RewardType {
        private final int lives;

        public Lives(int lives) {
            this.lives = lives;
        }

        public final int getLives() {
            return lives;
        }
    }

    /**
     * پاداش شامل سکه و قلب است.
     * @constructor coins مقدار سکه در جایزه
     * @constructor lives مقدار قلب در جایزه
     */
    public static final class Mixed extends RewardType {
        private final int coins;
        private final int lives;

        public Mixed(int coins, int lives) {
            this.coins = coins;
            this.lives = lives;
        }

        public final int getCoins() {
            return coins;
        }

        public final int getLives() {
            return lives;
        }


    }
}
