package es.elnefen.view.customTextView.statics;

public class ConstantsTextHtml {

    /**
     * Headings, links and #texto body text are white (#FFFFFF), with #texto in 18px
     * Helvetica-Neue-Roman. The body top margin of -15px pulls content above the normal page edge.
     * #texto adds 20px side margins on top of the 10px body margins, so body text sits 30px from
     * each side.
     */
    public static final String IMG_STYLE =
            "<style type=\"text/css\">" +

                    " body {" +
                    "margin-left: 10px; margin-right: 10px; margin-bottom: 10px;" +
                    " margin-top: -15px;" +
                    "}" +

                    " a {color: #FFFFFF; font-weight: bold}" +

                    " h1,h2,h3,h4,h5,h6 {" +
                    "font-family: \"Futura-Medium\"; font-size: 25px;" +
                    "color: #FFFFFF; line-height: 1.25;" +
                    "}" +

                    " @font-face {" +
                    "font-family: 'Helvetica-Neue-Roman';" +
                    " src: url('file:///android_asset/fonts/HelveticaNeueLTStd-Roman.otf');" +
                    "}" +

                    " @font-face {" +
                    "font-family: 'Helvetica-Neue-Bold';" +
                    " src: url('file:///android_asset/fonts/HelveticaNeueLTStd-Bd.otf')" +
                    "}" +

                    " @font-face {" +
                    "font-family: 'Futura-Medium';" +
                    " src: url('file:///android_asset/fonts/FuturaStd-Medium.otf')" +
                    "}" +

                    " #texto {" +
                    "margin-left: 20px; margin-right: 20px;" +
                    " font-family: \"Helvetica-Neue-Roman\"; font-size: 18px; color: #FFFFFF; line-height: 1.15;" +
                    "}" +
                    " </style>";

    /**
     * The body margin is zero, so side spacing comes only from the 20px margins on headings and on
     * the #title_post, #title, #entradilla and #texto blocks, while img, iframe and figure run
     * edge to edge at 100% width. The -10px bottom margin on #title_post pulls the next block up
     * by 10px. #entradilla uses the bold family and #texto the roman one, both 18px with
     * line-height 1.15, about 20.7px per line.
     */
    public static final String WEB_STYLE =
            "<style type=\"text/css\">" +

                    " body {" +
                    "margin: 0px;" +
                    "}" +

                    " iframe {" +
                    "width: 100% !important;" +
                    " margin-top: 5px !important; margin-bottom: 5px !important;" +
                    "}" +

                    " figure {" +
                    "width: 100%; margin: auto;" +
                    "}" +

                    " a {color: #000000; font-weight: bold}" +

                    " img {" +
                    "width: 100%;" +
                    "}" +

                    " h1,h2,h3,h4,h5,h6 {" +
                    "margin-top: 5px; margin-left: 20px; margin-right: 20px;" +
                    " font-family: \"Futura-Medium\"; font-size: 25px;" +
                    "color: #000000; line-height: 1.25;" +
                    "}" +

                    " @font-face {" +
                    "font-family: 'Helvetica-Neue-Roman';" +
                    " src: url('file:///android_asset/fonts/HelveticaNeueLTStd-Roman.otf');" +
                    "}" +

                    " @font-face {" +
                    "font-family: 'Helvetica-Neue-Bold';" +
                    " src: url('file:///android_asset/fonts/HelveticaNeueLTStd-Bd.otf')" +
                    "}" +

                    " @font-face {" +
                    "font-family: 'Futura-Medium';" +
                    " src: url('file:///android_asset/fonts/FuturaStd-Medium.otf')" +
                    "}" +


                    " #title_post {" +
                    "margin-left: 20px; margin-right: 20px;" +
                    " margin-top: 10px; margin-bottom: -10px;" +
                    " font-family: \"Futura-Medium\"; font-size: 25px;" +
                    " color: #000000; line-height: 1.25;" +
                    "}" +

                    " #title {" +
                    "margin-top: 5px; margin-left: 20px; margin-right: 20px;" +
                    " font-family: \"Futura-Medium\"; font-size: 25px;" +
                    "color: #000000; line-height: 1.25;" +
                    "}" +

                    " #entradilla {" +
                    "margin-left: 20px; margin-right: 20px;" +
                    " font-family: \"Helvetica-Neue-Bold\"; font-size: 18px; color: #000000;" +
                    " padding-top: 0px; line-height: 1.15;" +
                    "}" +

                    " #texto {" +
                    "margin-left: 20px; margin-right: 20px;" +
                    " font-family: \"Helvetica-Neue-Roman\"; font-size: 18px; color: #000000;" +
                    " line-height: 1.15;" +
                    "}" +
                    " </style>";

}
