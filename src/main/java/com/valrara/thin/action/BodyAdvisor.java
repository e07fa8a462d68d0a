/*
 * Turns a body measurement and a type code into one fixed advice string. getAdvice reads the
 * master user's age and gender, chooses reference bounds for the type from age bands and gender,
 * and passes the value and bounds to one private helper per measure. Each helper compares the
 * value against its bounds and returns one of several literal messages. Unknown type codes yield
 * an empty string, and the class holds no state.
 */
package com.valrara.thin.action;

public class BodyAdvisor {

    /**
     * Returns a new object on every call rather than a shared one; this costs nothing in behaviour
     * because the class has no fields.
     */
    public static BodyAdvisor getInstance() {
        return new BodyAdvisor();
    }

    /**
     * Returns the advice text for a measured value.
     * Types: 0 BMI, 1 basal metabolism, 2 body fat, 3 muscle, 4 protein,
     * 5 water, 6 visceral fat, 7 bone mass, 8 body age.
     */
    public String getAdvice(int type, float value) {
        String advice;
        // The master user is looked up twice, before the switch, for every type, including BMI,
        // protein and visceral fat, which use neither age nor gender.
        int age = UserManager.getMasterUser().age;
        // gender 1 is male
        boolean male = UserManager.getMasterUser().gender == 1;
        switch (type) {
            case 0:
                advice = this.bmiAdvice(value);
                break;
            case 1:
                // Age bands are under 39, 39 to 59 inclusive, and 60 or over; e.g. a 45-year-old
                // male with 1500 falls in 1230 to 1670 and gets the normal message.
                if (age < 39) {
                    advice = this.basalMetabolismAdvice(male ? 1320f : 1030f, male ? 1780f : 1440f, value);
                }
                else if (age <= 59) {
                    advice = this.basalMetabolismAdvice(male ? 1230f : 980f, male ? 1670f : 1320f, value);
                }
                else {
                    advice = this.basalMetabolismAdvice(male ? 1060f : 890f, male ? 1440f : 1210f, value);
                }
                break;
            case 2:
                // Same age bands as basal metabolism; e.g. a 30-year-old female at 35 exceeds the
                // upper bound 34 and gets the high message.
                if (age < 39) {
                    advice = this.bodyFatAdvice(male ? 10f : 20f, male ? 21f : 34f, value);
                }
                else if (age <= 59) {
                    advice = this.bodyFatAdvice(male ? 11f : 21f, male ? 22f : 34f, value);
                }
                else {
                    advice = this.bodyFatAdvice(male ? 13f : 22f, male ? 24f : 36f, value);
                }
                break;
            case 3:
                // Muscle has only a lower bound and ignores age: a male at 50 gets the low
                // message, while 51 or more gets the positive one.
                advice = this.muscleAdvice(male ? 51f : 46f, value);
                break;
            case 4:
                advice = this.proteinAdvice(value);
                break;
            case 5:
                // Water bounds depend on gender only, not on age.
                advice = this.waterAdvice(male ? 55f : 45f, male ? 65f : 60f, value);
                break;
            case 6:
                advice = this.visceralFatAdvice(value);
                break;
            case 7:
                // Bone mass bounds also depend on gender only.
                advice = this.boneMassAdvice(male ? 60f : 45f, male ? 75f : 60f, value);
                break;
            case 8:
                // Body age is judged against the user's real age instead of against fixed bounds.
                advice = this.bodyAgeAdvice(age, value);
                break;
            default:
                // Unmatched types give an empty string, not null, so callers can use the result
                // directly.
                advice = "";
                break;
        }

        return advice;
    }

    /**
     * Six fixed BMI bands, each with an exclusive upper bound: below 18.5, 24, 27, 30 and 35, then
     * the rest; e.g. 26.0 fails the check against 24, passes the one against 27, and gets the
     * third message.
     */
    private String bmiAdvice(float bmi) {
        String advice;
        if(((double)bmi) < 18.5) {
            advice = "亲，有点偏瘦哦，追求骨感美的同时，也别忘了补充营养呀！";
        }
        else if(((double)bmi) < 24) {
            advice = "亲，恭喜您，胖瘦指数正常，这表示您很健康，但这可不是衡量完美身材的标准哟！";
        }
        else if(((double)bmi) < 27) {
            advice = "注意喽，你属于超重呦~你知道BMI指数每增加2，患三高的几率就上升15%以上吗？也就是指标越高对健康的负面影响越大。所以，快下定决心减肥吧！";
        }
        else if(((double)bmi) < 30) {
            advice = "注意喽，你属于轻度肥胖呦~你知道BMI指数每增加2，患三高的几率就上升15%以上吗？也就是指标越高对健康的负面影响越大。所以，快下定决心减肥吧！";
        }
        else if(((double)bmi) < 35) {
            advice = "注意喽，你属于中度肥胖呦~你知道BMI指数每增加2，患三高的几率就上升15%以上吗？也就是指标越高对健康的负面影响越大。所以，快下定决心减肥吧！";
        }
        else {
            advice = "注意喽，你属于重度肥胖呦~你知道BMI指数每增加2，患三高的几率就上升15%以上吗？也就是指标越高对健康的负面影响越大。所以，快下定决心减肥吧！";
        }

        return advice;
    }

    private String muscleAdvice(float muscleLineFrom, float muscle) {
        String advice;
        // The strict comparison puts a value equal to the lower bound in the positive branch.
        if(muscle < muscleLineFrom) {
            advice = "亲，肌肉率偏低相对体脂率就高脂肪就多，基础代谢率就低代谢慢，减肥慢。这就是为什么同样的年龄身高和体重，别人看上去比你显瘦显年轻的原因了。";
        }
        else {
            advice = "亲，很棒哦！肌肉率越高基础代谢率就越高，越不容易胖，有肌肉皮肤才不松弛，紧致有度，整个人都棒棒哒！";
        }

        return advice;
    }

    /**
     * Three-way pattern shared by the body fat, bone mass and water helpers: below from gives the
     * low text, from to to inclusive gives the normal text, and above to gives the high text.
     */
    private String basalMetabolismAdvice(float basalFrom, float basalTo, float basal) {
        String advice;
        if(basal < basalFrom) {
            advice = "亲，基础代谢率偏低意味着身体弱，代谢慢，减肥速度慢，容易反弹哦！长期饥饿或营养不足、甲低等疾病都会引起基础代谢率偏低。";
        }
        else if(basal <= basalTo) {
            advice = "亲，基础代谢率正常，记得减肥除了低热能还要保证营养，这样基础代谢率才会稳定，减肥有效不反弹哦！";
        }
        else {
            advice = "亲，基础代谢率增高说明机体出问题了，一般多见于甲状腺功能亢进等疾病。大多数会伴随乏力、体重减轻以及心慌手抖等症状。";
        }

        return advice;
    }

    /**
     * Fixed bounds that ignore age and gender: under 16 is low, 16 to 20 inclusive is normal,
     * above 20 is high.
     */
    private String proteinAdvice(float protein) {
        String advice;
        if(((double)protein) < 16) {
            advice = "亲，蛋白质摄入偏低哟！蛋白质偏低意味着营养摄入不足、身体抵抗力差代谢差。没有蛋白质就没有生命，人体每天需要60-80g蛋白质哦！";
        }
        else if(((double)protein) <= 20) {
            advice = "亲，蛋白质摄入正常，良好的饮食习惯要继续保持哦，人体每天需要60-80g蛋白质，保持营养均衡基础代谢率才会稳定，减肥才能健康有效不反弹哦！";
        }
        else {
            advice = "亲，人体每天需要60-80g蛋白质，蛋白质摄入过高会影响身体健康，加重肾脏负担，还可能诱发痛风哦！需要减少高蛋白食物的摄入，低热能又营养均衡的摄入才是最健康的哦！";
        }

        return advice;
    }

    private String bodyFatAdvice(float bodyFatFrom, float bodyFatTo, float bodyFat) {
        String advice;
        if(bodyFat < bodyFatFrom) {
            advice = "亲，体脂率偏低说明身体脂肪含量太少，身体缺乏营养会消耗蛋白质来提供能量，也可能是您体内的肌肉量偏高，既不要肌肉多多，也不要弱不禁风哦！";
        }
        else if(bodyFat <= bodyFatTo) {
            advice = "亲，体脂率正常，请继续管理好身体各部位的肉肉哦，保证充足营养提高肌肉含量身材才会更有型哦！";
        }
        else {
            advice = "亲，体脂率偏高意味着身体脂肪含量多肌肉含量少身材不好，体脂率越高意味着内脏脂肪也偏高，患三高及其他慢性病的风险也越高。";
        }

        return advice;
    }

    private String bodyAgeAdvice(int age, float bodyAge) {
        String advice;
        // A body age equal to the real age takes the favourable branch.
        if(bodyAge <= age) {
            advice = "亲，身体年龄偏年轻说明身体机能及各项指标都很好，要继续保持哦！";
        }
        else {
            advice = "亲，身体年龄偏大说明内脏脂肪高、三高风险高，亚健康严重，要保持身体营养均衡，减肥不但是为了身材，更是为了健康哦！";
        }

        return advice;
    }

    /**
     * Four fixed bands: under 5, 5 to 9, above 9 up to 14, then above 14; e.g. 9.5 gets the third
     * message.
     */
    private String visceralFatAdvice(float visceral) {
        String advice;
        if(((double)visceral) < 5) {
            advice = "亲，内脏脂肪是正常的，说明身体健康状况不错，请继续保持呀~看看是否临界，多了对身材、健康都不好。";
        }
        else if(((double)visceral) <= 9) {
            advice = "亲，内脏脂肪偏高说明身体处于亚健康状态，减肥不但要减皮下脂肪，更要减内脏脂肪哦！";
        }
        else if(((double)visceral) <= 14) {
            advice = "亲，内脏脂肪这么高意味着心脑血管疾病风险大，为了健康要赶紧把它减下来哦。";
        }
        else {
            advice = "亲，内脏脂肪严重超标了，说明身体有三高疾病，要知道内脏脂肪是脂肪肝、三高、糖尿病的元凶哟！为了健康要赶紧把它减下来哦。";
        }

        return advice;
    }

    /**
     * Follows the same three-way rule, with both bounds inclusive on the normal side.
     */
    private String boneMassAdvice(float boneFrom, float boneTo, float boneMass) {
        String advice;
        if(boneMass < boneFrom) {
            advice = "亲，骨量偏低代表骨骼健康度差，如果超重说明是后天长胖的要先减肥哦！增加骨量首先要保证身体摄入的营养均衡，同时不仅要补钙，还要补充胶原蛋白哦！";
        }
        else if(boneMass <= boneTo) {
            advice = "亲，恭喜您的骨量是正常的，代表骨骼的健康情况不错哦。";
        }
        else {
            advice = "亲，骨量偏高代表骨骼比一般人要大，如果超重说明是从小就胖的，骨骼承受的压力也很大，要赶紧减肥哦！";
        }

        return advice;
    }

    /**
     * Follows the same three-way rule; e.g. a female at 62 exceeds 60 and gets the high message.
     */
    private String waterAdvice(float waterFrom, float waterTo, float water) {
        String advice;
        if(water < waterFrom) {
            advice = "亲，水分比率偏低不但有损健康，更会令体脂肪率上升，身体每天需要1800ml水才能保持正常代谢，记得多喝水哦！";
        }
        else if(water <= waterTo) {
            advice = "亲，水分比率正常，这说明身体水水的，又美又健康！身体每天需要1800ml水才能保持正常代谢，请继续保持哦。";
        }
        else {
            advice = "亲，水分比率偏高提示身体水循环代谢不好，是否站久了下肢容易浮肿，是否穿鞋时感到早松晚紧，晚上还有起夜现象？身体每天需要1800ml水就可以保持正常代谢，记得不要过量哦！";
        }

        return advice;
    }
}
