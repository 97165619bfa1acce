-- Demo base data of the self-ordering app: the schema of every table the app reads or writes,
-- and a small demo restaurant. The build runs this through sqlite3 into lemontree.db and zips it
-- with files/ into the bundled asset lemontree.zip. The stub server (stubs/server) reads the
-- INSERT rows below for its menu, tables, staff and payment types, so keep the rows in the form
-- INSERT INTO <table> (<columns>) VALUES (<row>), ...; with plain literals ('text', numbers, NULL).

PRAGMA foreign_keys = OFF;

-- ------------------------------------------------------------------------------------------
-- Base data (read-only for the app)
-- ------------------------------------------------------------------------------------------

-- 全局参数: one row per Name; a NULL value column makes the code use its own default.
CREATE TABLE QuanJuCanShu (PID INTEGER PRIMARY KEY, ID TEXT, Name TEXT UNIQUE, StrVal TEXT,
  IntVal INTEGER, BoolVal INTEGER, DoubleVal REAL, DateVal TEXT);

-- 菜品大类 (major category)
CREATE TABLE CaiPingDaiLei (PID INTEGER PRIMARY KEY, CaiPingDaiLeiID TEXT, CaiPingDaiLeiName TEXT,
  ShowOrder INTEGER DEFAULT 0, Hide INTEGER DEFAULT 0, HideInPad INTEGER DEFAULT 0,
  NoShowZuoFa INTEGER DEFAULT 0, BuKeDuoXuan INTEGER DEFAULT 0);

-- 菜品小类 (sub-category); CaiPingXiaoLeiID is a 2-character lower-case code
CREATE TABLE CaiPingXiaoLei (PID INTEGER PRIMARY KEY, CaiPingXiaoLeiID TEXT, CaiPingXiaoLeiName TEXT,
  DaiLei INTEGER REFERENCES CaiPingDaiLei(PID), ShowOrder INTEGER DEFAULT 0, Hide INTEGER DEFAULT 0,
  HideInPad INTEGER DEFAULT 0, NoShowZuoFa INTEGER DEFAULT 0, BuJiChengDLZF INTEGER DEFAULT 0,
  BuKeDuoXuan INTEGER DEFAULT 0);

-- 菜品 (dish); CaiPingID = sub-category code + 2 characters, also the picture name in foods/
CREATE TABLE CaiPing (PID INTEGER PRIMARY KEY, CaiPingID TEXT UNIQUE, CaiPingName TEXT,
  CaiPingName2 TEXT, CaiPingName3 TEXT, JiaGe NUMERIC DEFAULT 0, MoRenDanWei TEXT, JianJie TEXT,
  XiaoLei INTEGER REFERENCES CaiPingXiaoLei(PID), FuZhuID TEXT, PingYing TEXT,
  CanModName INTEGER DEFAULT 0, ShiJia INTEGER DEFAULT 0, YinCan INTEGER DEFAULT 0,
  YinCanInPad INTEGER DEFAULT 0, ShowOrder INTEGER DEFAULT 0, BiXuanZuoFaGeShu INTEGER DEFAULT 0,
  BuJiChengXLZF INTEGER DEFAULT 0, BuJiChengDLZF INTEGER DEFAULT 0, NoShowZuoFa INTEGER DEFAULT 0,
  BuKeDuoXuan INTEGER DEFAULT 0);

-- 菜品单位价格: units besides the dish's default unit; BiLv = base units per unit
CREATE TABLE CPDanWeiJiaGe (PID INTEGER PRIMARY KEY, CaiP INTEGER, DanWeiMing TEXT, JiaGe NUMERIC,
  BiLv NUMERIC DEFAULT 1);

-- member price of a dish
CREATE TABLE MN_CaiPinAndMember (PID INTEGER PRIMARY KEY, Cai INTEGER, Price NUMERIC);

-- dishes hidden in a meal period (CanDuan = the PID the server answers to CXDQCD)
CREATE TABLE NM_HideFoodInCanDuan (PID INTEGER PRIMARY KEY, Cai INTEGER, CanDuan INTEGER);

-- set meals: MainCai is the set; a SubCai with Amount 0 is an optional extra, a SubCai that is
-- itself a MainCai is a group to choose from (Amount..MaxAmount picks), any other is fixed
CREATE TABLE MN_CaiAndSubCai (PID INTEGER PRIMARY KEY, MainCai INTEGER, SubCai INTEGER,
  Amount INTEGER, MaxAmount INTEGER, Unit TEXT, Price NUMERIC DEFAULT 0);

-- 做法类别 (cooking-method category)
CREATE TABLE ZuoFaLeiBie (PID INTEGER PRIMARY KEY, ID TEXT, Name TEXT, BuKeDuoXuan INTEGER DEFAULT 0);

-- 菜品做法 (cooking method): belongs to a dish (CaiP), a sub-category (CaiLei), a major category
-- (CaiDaLei), or to a method category (LeiBie, offered with every dish that has methods)
CREATE TABLE CaiPingZuoFa (PID INTEGER PRIMARY KEY, CaiPingZuoFaID TEXT, CaiPingZuoFaName TEXT,
  JiaGe NUMERIC DEFAULT 0, CaiP INTEGER, CaiLei INTEGER, CaiDaLei INTEGER, LeiBie INTEGER,
  MulSelfAmount INTEGER DEFAULT 0);

-- per dish and method category: minimum (Amount) and maximum picks, or Hide = 1
CREATE TABLE MN_CaiAndZuoFaLeiBie (PID INTEGER PRIMARY KEY, CaiP INTEGER, ZuoFaLeiBie INTEGER,
  Amount INTEGER, MaxAmount INTEGER, Hide INTEGER DEFAULT 0);

-- 支付方式 (payment method); ZhiFuFangShiID is sent as ZfffID
CREATE TABLE ZhiFuFangShi (PID INTEGER PRIMARY KEY, ZhiFuFangShiID TEXT, ZhiFuFangShiName TEXT, Type TEXT);

-- 折扣方式 (discount)
CREATE TABLE ZheKouFangShi (PID INTEGER PRIMARY KEY, ID TEXT, Name TEXT);

-- 退菜原因 (return reason)
CREATE TABLE TuiCaiYanYing (PID INTEGER PRIMARY KEY, TuiCaiYanYingID TEXT, TuiCaiYanYingName TEXT);

-- service-call messages
CREATE TABLE WL_CallMsg (PID INTEGER PRIMARY KEY, CallMsgName TEXT);

-- 桌台区域 (table area) and 桌台 (table)
CREATE TABLE ZuoTaiQuYu (PID INTEGER PRIMARY KEY, ZuoTaiQuYuID TEXT, ZuoTaiQuYuName TEXT, ShowOrder INTEGER DEFAULT 0);
CREATE TABLE ZuoTai (PID INTEGER PRIMARY KEY, ZuoTaiID TEXT, ZuoTaiName TEXT, TaiQu INTEGER);

-- 系统用户 (staff)
CREATE TABLE XiTongYongHu (PID INTEGER PRIMARY KEY, StaffID TEXT, StaffName TEXT);

-- videos, files in Video/
CREATE TABLE MN_Video (PID INTEGER PRIMARY KEY, ID TEXT, Name TEXT, Detail TEXT);

-- ------------------------------------------------------------------------------------------
-- Local cart (written by the app; shipped empty)
-- ------------------------------------------------------------------------------------------

-- 消费单: the local bill header, named 'CUR_BILL_NAME'
CREATE TABLE XiaoFeiDan (PID INTEGER PRIMARY KEY, XiaoFeiDanID TEXT, XiaoFeiDanName TEXT,
  kaiTaiShiJian TEXT, YingShouJinE NUMERIC DEFAULT 0);

-- 消费菜品: cart lines; MainCai = PID of the set-meal line a part belongs to
CREATE TABLE XiaoFeiCaiPing (PID INTEGER PRIMARY KEY, XiaoFeiD INTEGER, XiaFeiCaiPingID TEXT,
  XiaFeiCaiPingName TEXT, XiaFeiCaiPingName2 TEXT, XiaFeiCaiPingName3 TEXT, Renamed INTEGER DEFAULT 0,
  JiaGe NUMERIC DEFAULT 0, ShouGongGaiJia INTEGER DEFAULT 0, DanWei TEXT, DianCaiShiJian TEXT,
  DianCaiShuLiang NUMERIC DEFAULT 1, MainCai INTEGER, ZuoFa TEXT DEFAULT '',
  ShiPinFei NUMERIC DEFAULT 0, JiaGongFei NUMERIC DEFAULT 0, SCZhuangTai TEXT, ZengSong INTEGER DEFAULT 0);

-- 菜食法: one cooking-method holder per cart line (Cai = XiaoFeiCaiPing.PID)
CREATE TABLE CaiShiFa (PID INTEGER PRIMARY KEY, CaiShiFaID TEXT, CaiShiFaName TEXT, MiaoShu TEXT,
  MiaoShuTmp TEXT, Cai INTEGER);

-- methods chosen for a cart line (ShiFa = CaiShiFa.PID); handwritten ones have IsHandWrited = 1
CREATE TABLE ZuoFaInShiFa (PID INTEGER PRIMARY KEY, ID TEXT, Name TEXT, JiaGe NUMERIC DEFAULT 0,
  ShiFa INTEGER, SelfAmount NUMERIC DEFAULT 0, Unit TEXT, IsHandWrited INTEGER DEFAULT 0);

-- ------------------------------------------------------------------------------------------
-- Demo rows
-- ------------------------------------------------------------------------------------------

-- Settings the app reads. BaseDataVer is the data version sent with CXJCSJZXBB.
INSERT INTO QuanJuCanShu (PID, ID, Name, StrVal, IntVal, BoolVal, DoubleVal, DateVal) VALUES
  (1, '1', 'BaseDataVer', NULL, NULL, NULL, NULL, '2025-01-01 08:00:00'),
  (2, '2', 'CompanyName', '示例餐厅', NULL, NULL, NULL, NULL),
  (3, '3', 'adStopTime', NULL, 10, NULL, NULL, NULL),
  (4, '4', 'AutoKaiTaiInWireless', NULL, NULL, 1, NULL, NULL),
  (5, '5', 'AutoKaiTaiInSelf', NULL, NULL, 1, NULL, NULL),
  (6, '6', 'DianCaiTongYiXiaDan', NULL, NULL, 0, NULL, NULL),
  (7, '7', 'SongDanXuFuKuan', NULL, NULL, 0, NULL, NULL),
  (8, '8', 'NeedNumberOfPeople', NULL, NULL, 0, NULL, NULL),
  (9, '9', 'AutoOrderNoStartWithOS', NULL, NULL, 0, NULL, NULL),
  (10, '10', 'g_BoZiDingZhi', NULL, NULL, 0, NULL, NULL),
  (11, '11', 'g_ShuangZiXingDingZhi', NULL, NULL, 0, NULL, NULL),
  (12, '12', 'g_AutoMainHideJE', NULL, NULL, 0, NULL, NULL),
  (13, '13', 'g_AutoMainHideAd', NULL, NULL, 0, NULL, NULL),
  (14, '14', 'g_SefFristAdAsBg', NULL, NULL, 0, NULL, NULL),
  (15, '15', 'g_SefSecondAdAsBg', NULL, NULL, 0, NULL, NULL),
  (16, '16', 'g_SefNoOperCloseToMainView', NULL, NULL, 0, NULL, NULL),
  (17, '17', 'g_ShowPayInZZDC', NULL, NULL, 0, NULL, NULL),
  (18, '18', 'ZZDCYinCanBianMa', NULL, NULL, 0, NULL, NULL),
  (19, '19', 'ZZDCYinCanTuPian', NULL, NULL, 0, NULL, NULL),
  (20, '20', 'ZZDCYinCanKuaiSu', NULL, NULL, 0, NULL, NULL),
  (21, '21', 'ZZDCYinCanFuWu', NULL, NULL, 0, NULL, NULL),
  (22, '22', 'ZZDCYinCanMainDan', NULL, NULL, 0, NULL, NULL),
  (23, '23', 'ZZDCDianWanXiaoShi', NULL, NULL, 0, NULL, NULL),
  (24, '24', 'ZiZhuDianCanQueDingFanHui', NULL, NULL, 0, NULL, NULL),
  (25, '25', 'ZiZhuDianCanQueRenMianBanXianShiTuPian', NULL, NULL, 0, NULL, NULL),
  (26, '26', 'ZiZhuDianCaiBuNengGaiShuLiang', NULL, NULL, 0, NULL, NULL),
  (27, '27', 'ZiZhuDianCanZuoFaHangShu', NULL, NULL, NULL, NULL, NULL),
  (28, '28', 'ZiZhuDianCanZuoFaLieShu', NULL, NULL, NULL, NULL, NULL),
  (29, '29', 'ZiZhuDianCanZuoFaZiTiDaXiao', NULL, NULL, NULL, NULL, NULL),
  (30, '30', 'ZiZhuDianCanXuanJinLeiBie', NULL, NULL, 0, NULL, NULL),
  (31, '31', 'ZiZhuDianCanLeiBieJieMianXianShiDaLei', NULL, NULL, 0, NULL, NULL),
  (32, '32', 'TaoCanShowSingle', NULL, NULL, 0, NULL, NULL),
  (33, '33', 'TaoCanShowSingleRow', NULL, NULL, NULL, NULL, NULL),
  (34, '34', 'TaoCanShowSingleCol', NULL, NULL, NULL, NULL, NULL),
  (35, '35', 'BuYunQuShouXieZuoFa', NULL, NULL, 0, NULL, NULL),
  (36, '36', 'TuiCaiYongHuQueRenDaYin', NULL, NULL, 0, NULL, NULL),
  (37, '37', 'AutoOrderHideTimeout', NULL, NULL, 0, NULL, NULL),
  (38, '38', 'ZZDCCPSCSJ', NULL, 0, NULL, NULL, NULL),
  (39, '39', 'HideCaiNoInSelf', NULL, NULL, 0, NULL, NULL),
  (40, '40', 'MainActivityWelcome', '欢迎光临示例餐厅', NULL, NULL, NULL, NULL),
  (41, '41', 'MainActivityTableFontSize', NULL, NULL, NULL, NULL, NULL),
  (42, '42', 'ZiZhuDianCanHuJiaoTiYu', '呼叫成功\n服务员马上就到，请稍候！', NULL, NULL, NULL, NULL),
  (43, '43', 'ZiZhuDianCanJieZhangTiShiYu', '请您准备%s元\n服务员马上为您结账，谢谢！', NULL, NULL, NULL, NULL),
  (44, '44', 'ZiZhuDianCanKaiTaiTiShiYu', '欢迎光临\n请点击下方按钮开始点菜', NULL, NULL, NULL, NULL),
  (45, '45', 'ZiZhuDianCanWeiKaiTaiTiShiYu', '本桌尚未开台\n请点击开台或刷卡用餐', NULL, NULL, NULL, NULL);

INSERT INTO CaiPingDaiLei (PID, CaiPingDaiLeiID, CaiPingDaiLeiName, ShowOrder, Hide, HideInPad, NoShowZuoFa, BuKeDuoXuan) VALUES
  (1, '01', '热菜', 0, 0, 0, 0, 0),
  (2, '02', '主食', 0, 0, 0, 0, 0),
  (3, '03', '饮品', 0, 0, 0, 0, 0),
  (4, '04', '套餐', 0, 0, 0, 0, 0);

-- 'yl' ships no pictures in foods/, so it is shown as a list page (SBLB); the others as picture pages.
INSERT INTO CaiPingXiaoLei (PID, CaiPingXiaoLeiID, CaiPingXiaoLeiName, DaiLei, ShowOrder, Hide, HideInPad, NoShowZuoFa, BuJiChengDLZF, BuKeDuoXuan) VALUES
  (1, 'rc', '招牌热菜', 1, 0, 0, 0, 0, 0, 0),
  (2, 'xc', '家常小炒', 1, 0, 0, 0, 0, 0, 0),
  (3, 'mf', '米饭面点', 2, 0, 0, 0, 0, 0, 0),
  (4, 'yl', '饮料', 3, 0, 0, 0, 0, 0, 0),
  (5, 'tc', '超值套餐', 4, 0, 0, 0, 0, 0, 0);

-- tc90 and tc91 are the hidden choice groups of the set meals (YinCan = 1).
INSERT INTO CaiPing (PID, CaiPingID, CaiPingName, CaiPingName2, CaiPingName3, JiaGe, MoRenDanWei, JianJie, XiaoLei, FuZhuID, PingYing, CanModName, ShiJia, YinCan, YinCanInPad, ShowOrder, BiXuanZuoFaGeShu, BuJiChengXLZF, BuJiChengDLZF, NoShowZuoFa, BuKeDuoXuan) VALUES
  (1, 'rc01', '水煮鱼', 'Boiled Fish in Chili Oil', NULL, 68, '份', '鲜嫩鱼片，麻辣鲜香', 1, '101', 'szy', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
  (2, 'rc02', '红烧肉', 'Braised Pork Belly', NULL, 48, '份', '肥而不腻，入口即化', 1, '102', 'hsr', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
  (3, 'rc03', '宫保鸡丁', 'Kung Pao Chicken', NULL, 32, '份', '鸡丁花生，酸甜微辣', 1, '103', 'gbjd', 0, 0, 0, 0, 0, 1, 0, 0, 0, 0),
  (4, 'rc04', '糖醋排骨', 'Sweet and Sour Ribs', NULL, 42, '份', '外酥里嫩，酸甜可口', 1, '104', 'tcpg', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
  (5, 'xc01', '番茄炒蛋', 'Tomato and Egg', NULL, 18, '份', '家常味道', 2, '201', 'fqcd', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
  (6, 'xc02', '酸辣土豆丝', 'Hot and Sour Potato', NULL, 12, '份', '爽脆开胃', 2, '202', 'sltds', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
  (7, 'xc03', '清炒时蔬', 'Seasonal Greens', NULL, 16, '份', '当季鲜蔬', 2, '203', 'qcss', 0, 0, 0, 0, 0, 0, 0, 1, 0, 0),
  (8, 'mf01', '米饭', 'Steamed Rice', NULL, 2, '碗', '东北大米', 3, '301', 'mf', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
  (9, 'mf02', '牛肉面', 'Beef Noodles', NULL, 22, '碗', '手工拉面，牛骨熬汤', 3, '302', 'nrm', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
  (10, 'mf03', '扬州炒饭', 'Yangzhou Fried Rice', NULL, 18, '份', '粒粒分明', 3, '303', 'yzcf', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
  (11, 'mf04', '葱油饼', 'Scallion Pancake', NULL, 8, '个', '午市供应', 3, '304', 'cyb', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
  (12, 'yl01', '可乐', 'Cola', NULL, 6, '罐', '冰镇', 4, '401', 'kl', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
  (13, 'yl02', '鲜榨橙汁', 'Orange Juice', NULL, 12, '杯', '现榨', 4, '402', 'xzcz', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
  (14, 'yl03', '绿茶', 'Green Tea', NULL, 10, '壶', '明前龙井', 4, '403', 'lc', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
  (15, 'yl04', '矿泉水', 'Mineral Water', NULL, 3, '瓶', '', 4, '404', 'kqs', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
  (16, 'tc01', '双人套餐', 'Set Meal for Two', NULL, 98, '份', '红烧肉、番茄炒蛋，主食任选两样', 5, '501', 'srtc', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
  (17, 'tc02', '单人套餐', 'Set Meal for One', NULL, 38, '份', '酸辣土豆丝、米饭，饮品任选', 5, '502', 'drtc', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
  (18, 'tc90', '主食任选', NULL, NULL, 0, '份', '', 5, NULL, NULL, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0),
  (19, 'tc91', '饮品任选', NULL, NULL, 0, '份', '', 5, NULL, NULL, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0);

-- Second units: 红烧肉 大份 (2 portions), 可乐 扎 (a jug of 4 cans).
INSERT INTO CPDanWeiJiaGe (PID, CaiP, DanWeiMing, JiaGe, BiLv) VALUES
  (1, 2, '大份', 88, 2),
  (2, 12, '扎', 20, 4);

INSERT INTO MN_CaiPinAndMember (PID, Cai, Price) VALUES
  (1, 4, 38),
  (2, 5, 15);

-- Meal period 2 (dinner) hides 葱油饼.
INSERT INTO NM_HideFoodInCanDuan (PID, Cai, CanDuan) VALUES
  (1, 11, 2);

-- tc01: fixed 红烧肉 + 番茄炒蛋, choose 2 of group tc90, extras 可乐/鲜榨橙汁.
-- tc02: fixed 酸辣土豆丝 + 米饭, choose 1 of group tc91.
INSERT INTO MN_CaiAndSubCai (PID, MainCai, SubCai, Amount, MaxAmount, Unit, Price) VALUES
  (1, 16, 2, 1, 1, '份', 0),
  (2, 16, 5, 1, 1, '份', 0),
  (3, 16, 18, 2, 2, '份', 0),
  (4, 16, 12, 0, 4, '罐', 5),
  (5, 16, 13, 0, 2, '杯', 10),
  (6, 18, 8, 1, 1, '碗', 0),
  (7, 18, 11, 1, 1, '个', 0),
  (8, 18, 10, 1, 1, '份', 6),
  (9, 17, 6, 1, 1, '份', 0),
  (10, 17, 8, 1, 1, '碗', 0),
  (11, 17, 19, 1, 1, '份', 0),
  (12, 19, 12, 1, 1, '罐', 0),
  (13, 19, 14, 1, 1, '壶', 0),
  (14, 19, 13, 1, 1, '杯', 4);

-- 辣度 is single choice; 加料 may be picked several times.
INSERT INTO ZuoFaLeiBie (PID, ID, Name, BuKeDuoXuan) VALUES
  (1, '1', '辣度', 1),
  (2, '2', '加料', 0);

INSERT INTO CaiPingZuoFa (PID, CaiPingZuoFaID, CaiPingZuoFaName, JiaGe, CaiP, CaiLei, CaiDaLei, LeiBie, MulSelfAmount) VALUES
  (1, '001', '不辣', 0, NULL, NULL, NULL, 1, 0),
  (2, '002', '微辣', 0, NULL, NULL, NULL, 1, 0),
  (3, '003', '中辣', 0, NULL, NULL, NULL, 1, 0),
  (4, '004', '特辣', 0, NULL, NULL, NULL, 1, 0),
  (5, '005', '加蛋', 2, NULL, NULL, NULL, 2, 1),
  (6, '006', '加牛肉', 8, NULL, NULL, NULL, 2, 0),
  (7, '007', '少油', 0, NULL, 1, NULL, NULL, 0),
  (8, '008', '少盐', 0, NULL, 1, NULL, NULL, 0),
  (9, '009', '打包', 1, NULL, NULL, 1, NULL, 0),
  (10, '010', '加面', 3, 9, NULL, NULL, NULL, 1),
  (11, '011', '不要香菜', 0, 9, NULL, NULL, NULL, 0);

-- 水煮鱼 must pick a 辣度 (single choice by BuKeDuoXuan); 牛肉面 at most two 加料; 红烧肉 hides 辣度.
INSERT INTO MN_CaiAndZuoFaLeiBie (PID, CaiP, ZuoFaLeiBie, Amount, MaxAmount, Hide) VALUES
  (1, 1, 1, 1, NULL, 0),
  (2, 9, 2, 0, 2, 0),
  (3, 2, 1, 0, NULL, 1);

INSERT INTO ZhiFuFangShi (PID, ZhiFuFangShiID, ZhiFuFangShiName, Type) VALUES
  (1, '01', '现金', 'XJ'),
  (2, '02', '微信支付', 'WXZF'),
  (3, '03', '支付宝', 'ZFB'),
  (4, '04', '会员卡', 'HYK');

INSERT INTO ZheKouFangShi (PID, ID, Name) VALUES
  (1, '01', '九折'),
  (2, '02', '八八折'),
  (3, '03', '会员八折');

INSERT INTO TuiCaiYanYing (PID, TuiCaiYanYingID, TuiCaiYanYingName) VALUES
  (1, '01', '上菜太慢'),
  (2, '02', '点错菜'),
  (3, '03', '口味不符');

INSERT INTO WL_CallMsg (PID, CallMsgName) VALUES
  (1, '加水'),
  (2, '加餐具'),
  (3, '打包'),
  (4, '催菜'),
  (5, '其他');

INSERT INTO ZuoTaiQuYu (PID, ZuoTaiQuYuID, ZuoTaiQuYuName, ShowOrder) VALUES
  (1, '1', '大厅', 0),
  (2, '2', '包间', 0);

INSERT INTO ZuoTai (PID, ZuoTaiID, ZuoTaiName, TaiQu) VALUES
  (1, '101', '101', 1),
  (2, '102', '102', 1),
  (3, '103', '103', 1),
  (4, '201', '牡丹厅', 2),
  (5, '202', '兰花厅', 2);

INSERT INTO XiTongYongHu (PID, StaffID, StaffName) VALUES
  (1, '1000', '店长'),
  (2, '1001', '服务员');

INSERT INTO MN_Video (PID, ID, Name, Detail) VALUES
  (1, '1', 'intro.mp4', '餐厅介绍');
