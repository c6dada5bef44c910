/*
 * Holds the game's fixed Arabic content as static tables: ports and islands with coordinates, ship
 * specifications, word and name banks, and encyclopedia entries, plus small helpers that read
 * them. The tables are built once when the class loads. Ports and ships are found by a linear id
 * search that falls back to the first table entry when no id matches. distKm turns two ports'
 * coordinates into a great-circle distance. personName combines random picks from the name banks
 * using a Random supplied by the caller, which rng can build from a seed so that a given seed
 * repeats the same picks.
 */
package com.evlevia.qabtan;

import java.util.Random;

/**
 * Static game data in Arabic: the map (ports + islands), ship specs, and
 * the vocabulary banks used to dress contracts and passengers.
 */
public class Gen {

    // ════════════════════════════════════════════════════════════════════
    //  PORTS & ISLANDS
    // ════════════════════════════════════════════════════════════════════
    public static class Port {
        /**
         * id is the key port() searches on; in PORTS the ids run 1 to 116 in array order, but
         * lookups do not rely on that order.
         */
        public int id; public String name;
        /**
         * Decimal degrees, north positive; distKm converts it to radians.
         */
        public double lat;
        /**
         * Decimal degrees, east positive; every row lies between 20.07 and 39.19.
         */
        public double lon;
        /**
         * Stored as given; the table uses values from 0 to 125, and many later rows use 0.
         */
        public int unlockStage;
        /**
         * Only port 1 has a dockPrice of 0; every other row is positive.
         */
        public int dockPrice;
        /**
         * The two flags are set independently: row 116 sets both, and all other rows set at most
         * one.
         */
        public boolean island; public boolean intl;
        /**
         * The constructor is package-private, so ports are created only from within this package,
         * as in the PORTS rows.
         */
        Port(int id,String n,double lat,double lon,int stage,int dock,boolean isl,boolean intl){
            // Each PORTS row lists latitude first, then longitude: row 1 gives lat 31.20 and lon
            // 29.92.
            this.id=id;this.name=n;this.lat=lat;this.lon=lon;this.unlockStage=stage;this.dockPrice=dock;
            this.island=isl;this.intl=intl;
        }
    }

    /**
     * PORTS[0] is port 1, which port() returns for any id it cannot find. Adding a row needs only
     * a unique id, because lookup is by id and not by index.
     */
    public static final Port[] PORTS = new Port[]{
            new Port(1,"الإسكندرية",31.20,29.92,0,0,false,false),
            new Port(2,"أبو قير",31.32,30.07,0,5000,false,false),
            new Port(3,"رشيد",31.46,30.39,2,6000,false,false),
            new Port(4,"إدكو",31.30,30.30,3,6000,false,false),
            new Port(5,"دمياط",31.42,31.81,4,9000,false,false),
            new Port(6,"بورسعيد",31.26,32.30,6,12000,false,false),
            new Port(7,"مطروح",31.35,27.24,8,12000,false,false),
            new Port(8,"سيدي براني",31.61,25.93,12,15000,false,false),
            new Port(9,"السلوم",31.55,25.16,15,18000,false,false),
            new Port(10,"العريش",31.13,33.80,10,15000,false,false),
            new Port(11,"السويس",29.97,32.55,12,14000,false,false),
            new Port(12,"عين السخنة",29.60,32.32,14,14000,false,false),
            new Port(13,"الزعفرانة",29.12,32.65,16,16000,false,false),
            new Port(14,"رأس غارب",28.36,33.08,18,18000,false,false),
            new Port(15,"الغردقة",27.26,33.81,20,22000,false,false),
            new Port(16,"سفاجا",26.73,33.94,24,24000,false,false),
            new Port(17,"القصير",26.10,34.28,28,26000,false,false),
            new Port(18,"مرسى علم",25.07,34.90,32,30000,false,false),
            new Port(19,"برنيس",23.95,35.50,38,35000,false,false),
            new Port(20,"شرم الشيخ",27.91,34.33,22,28000,false,false),
            new Port(21,"دهب",28.50,34.52,26,30000,false,false),
            new Port(22,"نويبع",29.05,34.66,30,32000,false,false),
            new Port(23,"طابا",29.49,34.89,34,36000,false,false),
            new Port(24,"جزيرة تيران",27.95,34.55,36,40000,true,false),
            new Port(25,"جزيرة صنافير",27.85,34.70,38,42000,true,false),
            new Port(26,"جزيرة الجفتون",27.22,33.98,25,38000,true,false),
            new Port(27,"جزيرة شادوان",27.50,34.05,27,39000,true,false),
            new Port(28,"جزيرة النور",30.50,31.00,5,20000,true,false),
            new Port(29,"جزيرة المرجان",27.00,34.50,40,45000,true,false),
            new Port(30,"جزيرة الأمل",28.20,33.50,17,30000,true,false),
            new Port(31,"جزيرة الصفا",26.50,34.70,42,48000,true,false),
            new Port(32,"جزيرة اللؤلؤ",29.80,32.90,21,35000,true,false),
            new Port(33,"جزيرة السلام",31.00,30.00,7,25000,true,false),
            new Port(34,"جزيرة الفجر",27.60,34.20,29,40000,true,false),
            new Port(35,"العقبة",29.53,35.00,45,60000,false,true),
            new Port(36,"جدة",21.49,39.19,60,90000,false,true),
            new Port(37,"لارنكا",34.92,33.63,70,100000,false,true),
            new Port(38,"بيروت",33.90,35.50,80,110000,false,true),
            new Port(39,"بيريه",37.94,23.64,95,130000,false,true),
            new Port(40,"بنغازي",32.12,20.07,110,140000,false,true),
            new Port(41,"بلطيم",31.55,31.09,6,7000,false,false),
            new Port(42,"جمصة",31.44,31.47,9,8000,false,false),
            new Port(43,"البرلس",31.42,31.06,11,9000,false,false),
            new Port(44,"العلمين",30.83,28.95,13,12000,false,false),
            new Port(45,"سيدي عبد الرحمن",30.93,28.68,15,13000,false,false),
            new Port(46,"الضبعة",31.03,28.43,17,14000,false,false),
            new Port(47,"سيدي حنيش",31.15,27.45,19,15000,false,false),
            new Port(48,"النجيلة",31.37,27.05,21,16000,false,false),
            new Port(49,"بئر العبد",31.02,33.00,13,12000,false,false),
            new Port(50,"بالوظة",31.55,32.70,23,17000,false,false),
            new Port(51,"الشيخ زويد",31.21,34.11,26,19000,false,false),
            new Port(52,"رفح",31.29,34.24,28,20000,false,false),
            new Port(53,"عيون موسى",29.87,32.65,8,9000,false,false),
            new Port(54,"رأس سدر",29.60,32.70,11,11000,false,false),
            new Port(55,"الطور",28.24,33.62,24,18000,false,false),
            new Port(56,"أبو زنيمة",29.05,33.10,22,17000,false,false),
            new Port(57,"حماطة",24.18,35.36,31,26000,false,false),
            new Port(58,"مرسى شجرة",24.55,35.28,29,24000,false,false),
            new Port(59,"شلاتين",23.12,35.60,33,28000,false,false),
            new Port(60,"أبو رماد",22.40,36.75,36,30000,false,false),
            new Port(61,"حلايب",22.22,36.64,40,34000,false,false),
            new Port(62,"جزيرة أم القمر",26.18,34.86,43,49000,true,false),
            new Port(63,"جزيرة الزبرجد",23.61,36.20,44,50000,true,false),
            new Port(64,"جزيرتا الأخوين",26.32,34.84,46,52000,true,false),
            new Port(65,"جزيرة ديدالوس",24.93,35.87,48,55000,true,false),
            new Port(66,"جزيرة روكي",23.57,36.18,50,56000,true,false),
            new Port(67,"بورتسودان",19.61,37.22,65,95000,false,true),
            new Port(68,"يافا",32.05,34.75,75,105000,false,true),
            new Port(69,"الدخيلة",31.12,29.78,0,8000,false,false),
            new Port(70,"برج العرب",30.92,29.56,0,8000,false,false),
            new Port(71,"الحمراء",30.97,28.70,0,10000,false,false),
            new Port(72,"رأس الحكمة",31.02,27.90,0,12000,false,false),
            new Port(73,"أم الرخم",31.40,27.05,0,12000,false,false),
            new Port(74,"عزبة البرج",31.51,31.82,0,6000,false,false),
            new Port(75,"رمانة",31.04,32.85,0,9000,false,false),
            new Port(76,"الأدبية",29.87,32.47,0,9000,false,false),
            new Port(77,"رأس بكر",28.58,33.18,0,12000,false,false),
            new Port(78,"رأس شقير",28.13,33.28,0,13000,false,false),
            new Port(79,"الجونة",27.40,33.68,0,15000,false,false),
            new Port(80,"مكادي",27.18,33.91,0,14000,false,false),
            new Port(81,"أبو دباب",25.33,34.74,0,16000,false,false),
            new Port(82,"جزيرة الطويلة",27.58,33.95,0,25000,true,false),
            new Port(83,"جزيرة النخيل",31.10,31.40,0,20000,true,false),
            new Port(84,"جزيرة النسر",28.90,34.20,0,30000,true,false),
            new Port(85,"جزيرة الماسة",29.40,32.20,0,20000,true,false),
            new Port(86,"المنزلة",31.16,32.05,0,8000,false,false),
            new Port(87,"سيدي كرير",31.05,29.65,0,9000,false,false),
            new Port(88,"بورفؤاد",31.26,32.32,0,7000,false,false),
            new Port(89,"قلعان",24.35,35.30,0,15000,false,false),
            new Port(90,"لاحمي",23.75,35.55,0,16000,false,false),
            new Port(91,"جزيرة الصقر",22.60,36.90,0,35000,true,false),
            new Port(92,"بورت غالب",25.53,34.63,0,16000,false,false),
            new Port(93,"جزيرة الأمواج",28.70,34.30,0,32000,true,false),
            new Port(94,"جزيرة الباز",22.90,36.70,0,36000,true,false),
            new Port(95,"رأس البر",31.52,31.84,5,9000,false,false),
            new Port(96,"بلاييم",28.62,33.20,21,14000,false,false),
            new Port(97,"أبو رديس",28.93,33.19,25,15000,false,false),
            new Port(98,"الزيتية",27.95,33.45,30,16000,false,false),
            new Port(99,"أبو الغصون",24.45,35.25,35,22000,false,false),
            new Port(100,"وادي الجمال",24.63,35.10,37,24000,false,false),
            new Port(101,"رأس بناس",24.10,35.75,42,26000,false,false),
            new Port(102,"جزيرة الدلفين",26.80,34.20,33,38000,true,false),
            new Port(103,"جزيرة اللؤلؤة",24.50,35.50,45,45000,true,false),
            new Port(104,"جزيرة السلاحف",23.30,35.90,47,46000,true,false),
            new Port(105,"ضباء",27.35,35.69,52,65000,false,true),
            new Port(106,"أم لج",25.02,37.27,58,75000,false,true),
            new Port(107,"ينبع",24.09,38.06,63,85000,false,true),
            new Port(108,"حيفا",32.82,34.99,78,100000,false,true),
            new Port(109,"بافوس",34.77,32.42,70,95000,false,true),
            new Port(110,"هيراكليون",35.34,25.13,100,120000,false,true),
            new Port(111,"رودس",36.43,28.22,105,125000,false,true),
            new Port(112,"درنة",32.76,22.64,108,130000,false,true),
            new Port(113,"مرسين",36.80,34.63,115,140000,false,true),
            new Port(114,"أنطاليا",36.88,30.70,120,145000,false,true),
            new Port(115,"إسكندرون",36.58,36.17,125,150000,false,true),
            new Port(116,"ميلوس",36.72,24.43,95,110000,true,true),
    };

    /**
     * Great-circle (haversine) distance in km between two ports.
     */
    public static double distKm(Port a, Port b) {
        // Both coordinate differences are converted to radians before the trigonometry. Their sign
        // does not matter because the sines are squared, so distKm(a, b) equals distKm(b, a), and
        // identical ports give 0.
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLon = Math.toRadians(b.lon - a.lon);
        // s is the haversine of the central angle: the squared half-angle sine of the latitude gap
        // plus the longitude term, scaled by the cosines of both latitudes.
        double s = Math.sin(dLat/2)*Math.sin(dLat/2)
                + Math.cos(Math.toRadians(a.lat))*Math.cos(Math.toRadians(b.lat))
                * Math.sin(dLon/2)*Math.sin(dLon/2);
        // Inverting the haversine gives the central angle c in radians. For ports 1 and 2, dLat is
        // 0.12° and dLon is 0.15°, giving s ≈ 2.35e-6 and c ≈ 0.00307.
        double c = 2 * Math.asin(Math.sqrt(s));
        // Scaling the angle by the radius gives the arc length: 0.00307 × 6371 ≈ 19.5 km from port
        // 1 to port 2.
        return 6371.0 * c;                 // mean Earth radius in km
    }

    // ════════════════════════════════════════════════════════════════════
    //  SHIPS
    // ════════════════════════════════════════════════════════════════════
    public static class ShipType {
        /**
         * The units follow the column header above SHIPS: price, speed in km/h, and capacity.
         */
        public int id; public String name; public int price; public double speedKmh;
        /**
         * By those units, tank / consPerKm is the distance one full tank lasts. Ship 1 gets 60 /
         * 0.35 ≈ 171 km, ship 8 gets 3000 / 9 ≈ 333 km, and ship 16 gets 5000 / 12 ≈ 417 km.
         */
        public int capacity; public double tank; public double consPerKm;
        /**
         * In the table, safety runs from 40 to 95 and comfort from 30 to 100. maintPerKm grows
         * with ship size, from 0.20 to 12.0.
         */
        public int safety; public int comfort; public double maintPerKm;
        /**
         * The argument order matches the header comment in SHIPS, so each row reads left to right
         * against it.
         */
        ShipType(int id,String n,int p,double s,int c,double t,double cp,int sa,int co,double mp){
            this.id=id;this.name=n;this.price=p;this.speedKmh=s;this.capacity=c;
            this.tank=t;this.consPerKm=cp;this.safety=sa;this.comfort=co;this.maintPerKm=mp;
        }
    }

    /**
     * The ids run 1 to 16 in array order, but prices are not sorted: ids 9 to 16 fall between the
     * earlier price steps. SHIPS[0], ship 1 with price 0, is the fallback returned by ship().
     */
    public static final ShipType[] SHIPS = new ShipType[]{
            //            id name                  price   km/h cap  tank  fuel/km safe comf maint/km
            new ShipType(1,"قارب صياد صغير",0,25,6,60,0.35,40,30,0.20),
            new ShipType(2,"مركب نقل ركاب",8000,35,14,150,0.70,50,45,0.40),
            new ShipType(3,"مركب سياحي",20000,30,20,180,0.85,55,65,0.60),
            new ShipType(4,"عبّارة بحرية",60000,40,60,400,1.80,65,55,1.20),
            new ShipType(5,"سفينة ركاب ضخمة",150000,45,150,900,3.60,75,70,2.50),
            new ShipType(6,"سفينة فاخرة",400000,50,100,700,4.20,85,95,4.00),
            new ShipType(7,"سفينة سريعة",300000,90,40,300,4.80,70,75,5.00),
            new ShipType(8,"سفينة بعيدة المدى",800000,60,400,3000,9.00,90,80,8.00),
            new ShipType(9,"قارب صيد متوسط",3000,28,8,90,0.45,42,35,0.25),
            new ShipType(10,"لنش نزهة صغير",12000,38,10,120,0.60,48,45,0.50),
            new ShipType(11,"مركب رحلات بحرية",45000,33,30,250,1.00,58,60,0.80),
            new ShipType(12,"عبّارة سريعة",110000,55,80,500,2.20,68,60,1.50),
            new ShipType(13,"سفينة سياحية مجددة",220000,42,120,1100,2.80,78,78,3.00),
            new ShipType(14,"طراد ركاب سريع",320000,70,90,800,3.40,76,80,4.50),
            new ShipType(15,"يخت سياحي فاخر",650000,55,40,1500,5.50,88,98,6.00),
            new ShipType(16,"سفينة كروز فاخرة",2000000,48,500,5000,12.0,95,100,12.0),
    };

    // ════════════════════════════════════════════════════════════════════
    //  BANKS — vocabulary for contracts and passengers.
    // ════════════════════════════════════════════════════════════════════
    public static final String[] TRIP_TYPES = {
            "قصيرة","متوسطة","طويلة","ليلية","سياحية","طارئة","تجارية","بين الجزر","جماعية","كبار شخصيات"
    };
    /**
     * Like every bank here, it is indexed with r.nextInt(length), so entries can be added or
     * removed without any other change. An empty array would make nextInt throw
     * IllegalArgumentException.
     */
    public static final String[] REASONS = {
            "سياحة","زيارة عائلية","عمل","علاج","دراسة","حضور مناسبة","تسوق","صيد","تصوير","مغامرة"
    };
    /**
     * Ten temperament adjectives, a parallel bank in the same form as REASONS.
     */
    public static final String[] PERSONAS = {
            "هادئ","مرح","عصبي","ثرثار","صبور","قلق","كريم","مغرور","فضولي","خجول"
    };
    /**
     * Twenty nationality adjectives in the feminine form, ten Arab ones followed by ten others.
     */
    public static final String[] NATIONS = {
            "مصرية","سعودية","إماراتية","كويتية","أردنية","لبنانية","سورية","سودانية","ليبية","تونسية",
            "مغربية","عراقية","فرنسية","إيطالية","ألمانية","بريطانية","أمريكية","تركية","يونانية","إسبانية"
    };

    // ── Name banks (both genders) ──
    public static final String[] FIRST_M = {
            "أحمد","محمد","محمود","حسن","حسين","علي","عمر","خالد","يوسف","إبراهيم","مصطفى","طارق","كريم",
            "سامي","هاني","وليد","عصام","شريف","رمضان","سيد","عبدالله","عبدالرحمن","فيصل","سلطان","ناصر",
            "بدر","راشد","حميد","جاسم","مبارك","جون","مارك","بيتر","ديفيد","جورج","نيكولا","ماريو","أليكس",
            "توماس","أحمد"
    };
    /**
     * "سارة" appears twice in this bank, so a uniform index picks it with twice the weight of
     * other names; "أحمد" is doubled the same way in FIRST_M.
     */
    public static final String[] FIRST_F = {
            "فاطمة","مريم","آية","نور","سارة","هبة","دينا","منى","رانيا","سلمى","ياسمين","أسماء","خديجة",
            "زينب","هدى","ليلى","سعاد","نادية","وفاء","أمل","مها","ريم","لينا","دانة","حصة","شيخة","نوال",
            "جواهر","العنود","إيما","صوفيا","ماريا","إيلينا","أنا","جوليا","كلير","لوسي","ميلا","سارة"
    };
    /**
     * Shared by both genders; personName always appends one of these surnames after the first
     * name.
     */
    public static final String[] LAST = {
            "السيد","عبدالله","محمود","الشاذلي","النجار","الصياد","الحلواني","الدسوقي","البحيري","المصري",
            "الغمراوي","الزهيري","شعبان","رمضان","عوض","سليم","الحربي","العتيبي","القحطاني","الدوسري",
            "المطيري","الشمري","الكندري","العنزي","البلوشي","الهاجري","فرحات","بوزيد","الطاهر","قاسم",
            "حمدان","سميث","جونسون","روسى","براون","ميلر","دوبون","روسي","كونتي","بابادوبولوس"
    };

    /**
     * Six crew role labels, stored as plain strings with no link to ship data.
     */
    public static final String[] CREW_ROLES = {
            "بحّار","مهندس محركات","طاهٍ","مضيف رحلات","مسؤول سلامة","فني صيانة"
    };
    /**
     * Four company names, stored as plain strings.
     */
    public static final String[] COMPANIES = {
            "شركة أساطيل المتوسط","مؤسسة أمواج الخليج","شركة النجم البحري","خطوط المرجان الدولية"
    };

    // ════════════════════════════════════════════════════════════════════
    //  ENCYCLOPEDIA
    // ════════════════════════════════════════════════════════════════════
    public static String[] encyclopedia() {
        // The array literal creates a new array on every call, so a caller that reorders or edits
        // the result does not affect later calls.
        return new String[]{
            "الميناء: منطقة على الساحل مجهزة لرسو السفن وتحميل وتفريغ الركاب والبضائع.",
            "المرساة: قطعة معدنية ثقيلة تُلقى في قاع البحر لتثبيت المركب في مكانه.",
            "العقدة البحرية: وحدة قياس سرعة السفن، وتساوي ميلاً بحرياً واحداً في الساعة.",
            "الميل البحري: وحدة مسافة بحرية تساوي 1852 متراً تقريباً.",
            "البوصلة: أداة ملاحية تحدد الاتجاهات الأربعة وتساعد القبطان على تحديد مساره.",
            "الإسكندرية: عروس البحر المتوسط وثاني أكبر مدن مصر وأقدم موانئها.",
            "البحر الأحمر: بحر يفصل بين أفريقيا وآسيا، يشتهر بالشعاب المرجانية وجزره الجميلة.",
            "العبّارة: سفينة مخصصة لنقل الركاب والسيارات لمسافات قصيرة ومتوسطة.",
            "القبطان: قائد السفينة والمسؤول الأول عن سلامة الركاب والطاقم.",
            "الرصيف: المنطقة التي ترسو بجانبها السفن لصعود ونزول الركاب.",
            "العاصفة البحرية: رياح شديدة وأمواج عالية تهدد سلامة الملاحة.",
            "الضباب: من أخطر الظواهر على الملاحة لأنه يحجب الرؤية تماماً.",
            "المنارة: برج مضيء يقام عند المداخل البحرية لتحذير السفن من الصخور.",
            "خط الملاحة: المسار المحدد الذي تسلكه السفينة من ميناء الانطلاق إلى ميناء الوصول.",
            "الغاطس: العمق الذي تصل إليه السفينة تحت سطح الماء.",
            "الدفة: الجزء المسؤول عن تغيير اتجاه السفينة يميناً ويساراً.",
            "الموج: حركة اضطرابية على سطح البحر يسببها الهواء وتيارات الماء.",
            "المد والجزر: ارتفاع وانخفاض منسوب مياه البحر بفعل جاذبية القمر.",
            "قناة السويس: ممر ملاحي عالمي يربط البحر المتوسط بالبحر الأحمر عبر مصر.",
            "طاقم السفينة: مجموعة العاملين على السفينة من بحارة ومهندسين وطهاة.",
            "سفينة الركاب: سفينة مصممة لنقل المسافرين براحة وأمان لمسافات طويلة.",
            "الوقود البحري: وقود ثقيل تستخدمه محركات السفن الكبيرة.",
            "الأرصاد البحرية: تقارير الطقس الخاصة بالبحر: سرعة الرياح وارتفاع الأمواج.",
            "الإنقاذ البحري: عمليات إغاثة السفن المتعثرة والعالقين في عرض البحر.",
            "التأمين البحري: نظام يحمي السفينة وحمولتها وركابها من مخاطر البحر.",
            "الجزيرة المرجانية: جزيرة تكونت من تجمعات الشعاب المرجانية عبر آلاف السنين.",
            "الملاحة الليلية: تتطلب أضواء ملاحة وحذراً مضاعفاً وخبرة كبيرة.",
            "صيد الأسماك: أقدم مهن الإنسان البحرية ومصدر رزق ملايين الصيادين.",
            "السياحة البحرية: رحلات ترفيهية بالسفن لزيارة الشواطئ والجزر.",
            "شرم الشيخ: مدينة السلام وأشهر منتجعات الغوص في العالم.",
            "الغردقة: بوابة البحر الأحمر ومركز الرحلات البحرية في مصر.",
            "السلامة البحرية: قواعد إلزامية لحماية الأرواح في البحر مثل سترات النجاة.",
    };
    }

    /**
     * java.util.Random is deterministic for a given seed, so the same seed reproduces every draw
     * made through it.
     */
    public static Random rng(long seed) { return new Random(seed); }

    /**
     * The order of draws matters for reproducibility: one nextInt for the first name, then one for
     * the surname. Inserting another draw between them would change the names a fixed seed
     * produces.
     */
    public static String personName(Random r, boolean female) {
        // The female flag alone chooses the bank; the index is bounded by that bank's own length,
        // 39 for FIRST_F and 40 for FIRST_M.
        String f = female ? FIRST_F[r.nextInt(FIRST_F.length)] : FIRST_M[r.nextInt(FIRST_M.length)];
        String l = LAST[r.nextInt(LAST.length)];
        // Joined with a single space, first name then surname, for example "فاطمة النجار".
        return f + " " + l;
    }

    /**
     * Linear scan over the 116 rows; the first matching id wins.
     */
    public static Port port(int id) {
        for (Port p : PORTS) if (p.id == id) return p;
        // An unknown id, including 0 or a negative id, silently yields port 1 rather than null, so
        // callers never receive null from this lookup.
        return PORTS[0];
    }

    /**
     * Linear scan over SHIPS with the same first-match rule as port().
     */
    public static ShipType ship(int id) {
        for (ShipType s : SHIPS) if (s.id == id) return s;
        // An unmatched id returns ship 1, the free boat, rather than null.
        return SHIPS[0];
    }

    /**
     * The checks run in ascending order, so each threshold is exclusive. For example, 10000 falls
     * in the middle tier, 80000 in the third, and 300000 in the top tier.
     */
    public static String tierName(int price) {
        // Covers ship prices 0, 3000 and 8000 from SHIPS.
        if (price < 10000) return "الفئة البسيطة";
        if (price < 80000) return "الفئة المتوسطة";
        // Ship 5 at 150000 lands here, while ship 7 at exactly 300000 falls through to the top
        // tier.
        if (price < 300000) return "الفئة الرائعة";
        return "الفئة الفاخرة";
    }
}
