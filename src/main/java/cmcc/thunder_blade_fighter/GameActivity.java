/*
 * Hosts the game's full-screen canvas and links it to a billing library for two kinds of purchase:
 * a paid revive and packs of extra super skills. Messages sent to the static handler pick the
 * dialog: message 0 opens the revive offer, and message 1 opens the shop list, whose choice is
 * passed on to handler2 for a price confirmation. Confirming calls pay, which stores the purchase
 * number in the static pay_Int before billing starts. When billing reports back, payCallback reads
 * that number to grant the item and save, or to end the game after a failed revive.
 */
package cmcc.thunder_blade_fighter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import cn.cmgame.billing.api.GameInterface;

/**
 * The handlers, pay and the callback are static or reached through static fields, so they all
 * depend on onCreate having stored the live activity in instance and built canv.
 */
public class GameActivity extends Activity {

    /**
     * Set once in onCreate and passed to setContentView. The callback and the revive cancel button
     * call into it to end the game or save after a purchase.
     */
    public GameCanvas canv;
    /**
     * Static handle to the running activity, used as the Context for every dialog and billing
     * call. It is null until onCreate runs, so a message handled before then would fail when
     * building its dialog.
     */
    public static GameActivity instance;
    /**
     * Screen size in pixels, read in setFullScreen. Both stay 0 until onCreate has run.
     */
    public static int actWidth = 0;
    public static int actHeight = 0;
    /**
     * Number of the purchase in progress, written by pay and read by payCallback. It runs from 1
     * to 9 and also indexes payCode: 1 is the revive, and 2 to 9 are the eight skill packs in shop
     * order.
     */
    public static int pay_Int = 0;
    /**
     * Billing code for each purchase number, sent to the billing call by pay. Index 0 is never
     * passed by the calls shown here, which all use 1 to 9.
     */
    public static final String[] payCode = {"", "001", "002", "003", "004", "005", "006", "007", "008", "009"};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigning instance before anything else matters: the dialogs and pay read it, and the
        // canvas is built with this activity.
        super.onCreate(savedInstanceState);
        instance = this;
        // Must run before setContentView, because Android only accepts requestWindowFeature before
        // content is added.
        setFullScreen();
        Log.d("create", "oncreate");
        // The canvas is built only when this activity object has none. Otherwise, when restoring
        // from saved state, the existing canvas is told to show itself again through showNotify.
        if (canv == null) {

            canv = new GameCanvas(this,this);


        } else if (savedInstanceState != null) {
            canv.showNotify();
        }


        // The canvas is the whole content view; there is no layout file.
        setContentView(canv);

        // Billing is set up after the view is in place. Both sound flags are then copied from the
        // library's music setting, so they start out equal.
        GameInterface.initializeApp(this);
        GameCanvas.sound.music =  GameInterface.isMusicEnabled();
        GameCanvas.sound.sdds = GameInterface.isMusicEnabled();

    }


    /**
     * Hides the title bar, turns on full-screen mode and records the display size in the static
     * actWidth and actHeight.
     */
    public void setFullScreen() {

        // 设置全屏

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // getWidth and getHeight give the default display's size at this moment. The values are
        // not refreshed if the orientation changes later.
        Display dis = this.getWindowManager().getDefaultDisplay();
        actWidth = dis.getWidth();
        actHeight = dis.getHeight();
    }

    /**
     * Hands saving the game state to the canvas, which is expected to write into the same Bundle
     * that readActivity gets back on restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        canv.saveActivity(outState);
    }

    /**
     * Android calls this after onStart, once onCreate has built the canvas, so canv is not null
     * here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        canv.readActivity(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs on the thread whose Looper was current when the class was loaded, so it can build
     * dialogs there. Case 0 is the revive offer and case 1 is the shop list. Any other what value
     * shows nothing.
     */
    public static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Revive offer. It cannot be cancelled, so the player must pick a button: confirm
                // starts billing for purchase 1 and cancel ends the game at once.
                case 0:
                    AlertDialog.Builder buider = new AlertDialog.Builder(instance);
                    String infoTitle = "原地复活";
                    String[] infoStr = {
                            "立即原地复活，仅需0.1元，即可拥有！",

                    };
                    buider.setTitle(infoTitle);
                    buider.setMessage(infoStr[0]);
                    // Without this, pressing back would close the dialog without either button
                    // running, and the game would be left waiting with neither a revive nor a game
                    // over.
                    buider.setCancelable(false);
                    buider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GameActivity.pay(1);
                        }
                    });
                    buider.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining the revive calls gameOver(). A failed revive payment calls
                            // it as well, in payCallback.
                            instance.canv.gameOver();
                        }
                    });
                    AlertDialog ad = buider.create();
                    ad.setOwnerActivity(GameActivity.instance);
                    ad.show();
                    super.handleMessage(msg);
                    break;
                // Shop list with nine rows. Rows 0 to 7 are the skill packs and row 8 is the
                // cancel entry.
                case 1:
                    String infoTitle2 = "商城";
                    String[] infoStr2 = {
                            "购买3个超级技能",
                            "购买8个超级技能",
                            "购买15个超级技能",
                            "购买24个超级技能",
                            "购买35个超级技能",
                            "购买48个超级技能",
                            "购买72个超级技能",
                            "购买99个超级技能",
                            "取消"
                    };

                    AlertDialog.Builder buider2 = new AlertDialog.Builder(instance);
                    buider2.setTitle(infoTitle2);
                    // Because the list cannot be cancelled, the last row is the only way to close
                    // it without buying.
                    buider2.setCancelable(false);

                    buider2.setItems(infoStr2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Each row index k is forwarded unchanged to handler2 as message k.
                            // For example, row 2 (15 skills) sends message 2. Row 8, the cancel
                            // text, falls to default, so the list just closes.
                            switch (which) {
                                case 0:
                                    handler2.sendEmptyMessage(0);
                                    break;
                                case 1:
                                    handler2.sendEmptyMessage(1);
                                    break;
                                case 2:
                                    handler2.sendEmptyMessage(2);
                                    break;
                                case 3:
                                    handler2.sendEmptyMessage(3);
                                    break;
                                case 4:
                                    handler2.sendEmptyMessage(4);
                                    break;
                                case 5:
                                    handler2.sendEmptyMessage(5);
                                    break;
                                case 6:
                                    handler2.sendEmptyMessage(6);
                                    break;
                                case 7:
                                    handler2.sendEmptyMessage(7);
                                    break;

                                default:
                                    break;
                            }

                        }
                    });
                    AlertDialog ad2 = buider2.create();
                    ad2.setOwnerActivity(GameActivity.instance);
                    ad2.show();
                    super.handleMessage(msg);
                    break;
            }

        }

    };
    /**
     * Confirmation dialog for each skill pack, selected by the shop row index. Each case's confirm
     * button calls pay with the row index plus 2, so row 0 becomes purchase 2 and row 7 becomes
     * purchase 9. Each cancel button only closes the dialog. An index outside 0 to 7 shows
     * nothing.
     */
    public static Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    AlertDialog.Builder buider = new AlertDialog.Builder(instance);
                    String infoTitle = "购买3个超级技能";
                    String[] infoStr = {
                            "立即获得3个超级技能，仅需1元，即可拥有！",

                    };
                    buider.setTitle(infoTitle);
                    buider.setMessage(infoStr[0]);
                    buider.setCancelable(false);
                    // Example: message 0 confirms 3 skills, calls pay(2) and uses payCode[2]; on
                    // success the callback adds 3 to bombNum.
                    buider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pay(2);
                        }
                    });
                    // Declining a skill pack leaves the game as it was. Unlike the revive dialog,
                    // it does not call gameOver.
                    buider.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog ad = buider.create();
                    ad.setOwnerActivity(GameActivity.instance);
                    ad.show();
                    super.handleMessage(msg);
                    break;
                case 1:
                    AlertDialog.Builder buider2 = new AlertDialog.Builder(instance);
                    String infoTitle2 = "购买8个超级技能";
                    String[] infoStr2 = {
                            "立即获得8个超级技能，仅需2元，即可拥有！",

                    };
                    buider2.setMessage(infoStr2[0]);
                    buider2.setTitle(infoTitle2);
                    buider2.setCancelable(false);
                    // Message 1: the 8-skill pack becomes purchase 3, which adds 8 on success.
                    buider2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pay(3);
                        }
                    });
                    buider2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog ad2 = buider2.create();
                    ad2.setOwnerActivity(GameActivity.instance);
                    ad2.show();
                    super.handleMessage(msg);
                    break;
                case 2:
                    AlertDialog.Builder buider3 = new AlertDialog.Builder(instance);
                    String infoTitle3 = "购买15个超级技能";
                    String[] infoStr3 = {
                            "立即获得15个超级技能，仅需3元，即可拥有！",

                    };
                    buider3.setMessage(infoStr3[0]);
                    buider3.setTitle(infoTitle3);
                    buider3.setCancelable(false);
                    // Message 2: purchase 4, which adds 15 on success.
                    buider3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pay(4);
                        }
                    });
                    buider3.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog ad3 = buider3.create();
                    ad3.setOwnerActivity(GameActivity.instance);
                    ad3.show();
                    super.handleMessage(msg);
                    break;
                case 3:
                    AlertDialog.Builder buider4 = new AlertDialog.Builder(instance);
                    String infoTitle4 = "购买24个超级技能";
                    String[] infoStr4 = {
                            "立即获得24个超级技能，仅需4元，即可拥有！",

                    };
                    buider4.setMessage(infoStr4[0]);
                    buider4.setTitle(infoTitle4);
                    buider4.setCancelable(false);
                    // Message 3: purchase 5, which adds 24.
                    buider4.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pay(5);
                        }
                    });
                    buider4.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog ad4 = buider4.create();
                    ad4.setOwnerActivity(GameActivity.instance);
                    ad4.show();
                    super.handleMessage(msg);
                    break;
                case 4:
                    AlertDialog.Builder buider5 = new AlertDialog.Builder(instance);
                    String infoTitle5 = "购买35个超级技能";
                    String[] infoStr5 = {
                            "立即获得35个超级技能，仅需5元，即可拥有！",

                    };
                    buider5.setMessage(infoStr5[0]);
                    buider5.setTitle(infoTitle5);
                    buider5.setCancelable(false);
                    // Message 4: purchase 6, which adds 35.
                    buider5.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pay(6);
                        }
                    });
                    buider5.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog ad5 = buider5.create();
                    ad5.setOwnerActivity(GameActivity.instance);
                    ad5.show();
                    super.handleMessage(msg);
                    break;
                case 5:
                    AlertDialog.Builder buider6 = new AlertDialog.Builder(instance);
                    String infoTitle6 = "购买48个超级技能";
                    String[] infoStr6 = {
                            "立即获得48个超级技能，仅需6元，即可拥有！",

                    };
                    buider6.setMessage(infoStr6[0]);
                    buider6.setTitle(infoTitle6);
                    buider6.setCancelable(false);
                    // Message 5: purchase 7, which adds 48.
                    buider6.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pay(7);
                        }
                    });
                    buider6.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog ad6 = buider6.create();
                    ad6.setOwnerActivity(GameActivity.instance);
                    ad6.show();
                    super.handleMessage(msg);
                    break;
                case 6:
                    AlertDialog.Builder buider7 = new AlertDialog.Builder(instance);
                    String infoTitle7 = "购买72个超级技能";
                    String[] infoStr7 = {
                            "立即获得72个超级技能，仅需8元，即可拥有！",

                    };
                    buider7.setMessage(infoStr7[0]);
                    buider7.setTitle(infoTitle7);
                    buider7.setCancelable(false);
                    // Message 6: purchase 8, which adds 72.
                    buider7.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pay(8);
                        }
                    });
                    buider7.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog ad7 = buider7.create();
                    ad7.setOwnerActivity(GameActivity.instance);
                    ad7.show();
                    super.handleMessage(msg);
                    break;
                case 7:
                    AlertDialog.Builder buider8 = new AlertDialog.Builder(instance);
                    String infoTitle8 = "购买99个超级技能";
                    String[] infoStr8 = {
                            "立即获得99个超级技能，仅需10元，即可拥有！",

                    };
                    buider8.setMessage(infoStr8[0]);
                    buider8.setTitle(infoTitle8);
                    buider8.setCancelable(false);
                    // Message 7: purchase 9, the last payCode entry, which adds 99.
                    buider8.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pay(9);
                        }
                    });
                    buider8.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog ad8 = buider8.create();
                    ad8.setOwnerActivity(GameActivity.instance);
                    ad8.show();
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * i must be from 1 to 9. A larger value throws ArrayIndexOutOfBoundsException on payCode
     * before billing starts. The number is stored first so the callback can tell which item the
     * result belongs to.
     */
    public static void pay(int i) {
        pay_Int = i;
        // The result comes back later through instance.payCallback, not as a return value. pay_Int
        // therefore holds only the most recently started purchase.
        GameInterface.doBilling(GameActivity.instance, true, true, payCode[i], null, instance.payCallback);
    }

    /**
     * 计费回调
     */
    final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {

        /**
         * @param resultCode 计费的请求结果，1 为付费成功
         */
        public void onResult(int resultCode, String billingIndex, Object obj) {

            // The callback branches first on success and then on the stored purchase number, so
            // the same result code means different things for the revive and for the skill packs.
            switch (resultCode) {
                case 1:
                    // Purchase 1 restores the hero with one life, sets its state byte to 5 and
                    // resets gamesecstate to 0. Purchases 2 to 9 add the pack size to the static
                    // bombNum. For example, pay_Int 6 adds 35, so 10 becomes 45.
                    switch (pay_Int) {
                        case 1:
                            GameCanvas.hero.setLife(1);
                            GameCanvas.hero.setState((byte) 5);
                            GameCanvas.gamesecstate = 0;
                            break;
                        case 2:
                            MyHero.bombNum += 3;
                            break;
                        case 3:
                            MyHero.bombNum += 8;
                            break;
                        case 4:
                            MyHero.bombNum += 15;
                            break;
                        case 5:
                            MyHero.bombNum += 24;
                            break;
                        case 6:
                            MyHero.bombNum += 35;
                            break;
                        case 7:
                            MyHero.bombNum += 48;
                            break;
                        case 8:
                            MyHero.bombNum += 72;
                            break;
                        case 9:
                            MyHero.bombNum += 99;
                            break;
                    }
                    // Runs after every successful purchase, including the revive, so the new
                    // totals are saved straight away.
                    instance.canv.saveRMS2();
                    break;
                default:
                    // On failure or cancellation, only a revive attempt needs follow-up. It calls
                    // gameOver(), the same as the revive dialog's cancel button. A failed skill
                    // pack changes nothing.
                    switch (pay_Int) {
                        // A failed or cancelled revive ends the game, as declining the offer does.
                        // A failed skill pack falls through with no change.
                        case 1:
                            instance.canv.gameOver();
                            break;
                    }
                    break;
            }
        }
    };
}
