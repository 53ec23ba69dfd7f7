/*
 * Fetches RSS feeds and prints their headlines to standard output, in one of two modes chosen by
 * the command-line options. In scheduled mode it caches every headline from all feeds in static
 * fields that last across calls in the same JVM. It refreshes that cache when it is empty, older
 * than four hours or more than 80% shown, then prints one random headline not yet shown between
 * separator lines. Otherwise it fetches and lists one given feed, or every configured feed,
 * without touching the cache. The style method colors printed lines by their prefixes, so it
 * depends on the exact formats the printing code writes.
 */
package us.ixtaro.quartz;

import com.rometools.rome.feed.synd.SyndContent;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.io.FeedException;
import com.rometools.rome.io.SyndFeedInput;
import com.rometools.rome.io.XmlReader;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.cmdline.widgets.impl.StyledInterface;

import us.ixtaro.net.Utils;

/**
 * RSS is a command to retrieve a predefined set of RSS feeds on demand.
 *
 */
public class RSS implements StyledInterface {
  /**
   * Used only when the rss.feeds system property is unset; see getFeeds.
   */
  private static final String[] defaultURLs = {
      "http://feeds.reuters.com/reuters/topNews/",
      "http://news.google.com/news?ned=us&topic=h&output=rss",
      "https://www.yahoo.com/news/rss/topstories",
      "https://news.ycombinator.com/rss",
      "http://www.espn.com/espn/rss/news",
      "http://www.espn.com/espn/rss/nfl/news",
      "https://www.raspberrypi-spy.co.uk/feed/",
      "https://www.theguardian.com/world/rss",
      "http://www.msnbc.com/feeds/latest",
      "https://wsj.com/xml/rss/3_7031.xml",
      "http://feeds.dzone.com/home",
      "https://feeds.feedburner.com/RBloggers",
      "https://feeds.feedburner.com/arstechnica/technology-lab",
      "https://feeds.feedburner.com/arstechnica/security",
      "https://www.wired.com/feed/category/business/latest/rss",
      "https://www.cnbc.com/id/10001147/device/rss/rss.html",
      "https://www.space.com/home/feed/site.xml",
      "https://theintercept.com/feed/?lang=en",
      "https://www.coindesk.com/feed"
  };
  
  /**
   * Reset to false at the start of every main call, so -s applies to that call only.
   */
  private static boolean scheduled = false;

  /**
   * Only ever set to true, so once -d is given it stays on for later calls in the same JVM.
   */
  private static boolean debug = false;
  /**
   * Time of the last cache refresh; it starts at class load and also seeds the Random below.
   */
  private static long time = System.currentTimeMillis();
  /**
   * Four hours in milliseconds: 4 * 60 * 60 * 1000 = 14,400,000.
   */
  private static final long INTERVAL = 60 * 60 * 1000 * 4;
  /**
   * Cached headlines keyed by a counter that starts at 0 on each refresh, so the keys run 0 to
   * size - 1 and match the range nextInt draws from.
   */
  private static HashMap<Integer, RSSTuple> items = new HashMap<>();
  /**
   * Keys of cached headlines already printed since the last refresh; cleared together with items.
   */
  private static ArrayList<Integer> shown = new ArrayList<>();
  private static final Random r = new Random(time);

  /**
   * With -s, pull a random entry from the obtained RSSTuples, retrieving the RSS feeds first if the
   * list is empty, stale or mostly shown. Otherwise list the headlines of the given or default feeds.
   * 
   * @param args - options -s (scheduled) and -d (debug), optionally followed by a feed URL
   */
  public static void main(String[] args) {
    if (!Utils.isNetwork()) {
      System.out.println("RSS network unavailable.");
    }
    scheduled = false;
    long now = System.currentTimeMillis();
    // After the loop, i indexes the first argument that is not an option, taken as a feed URL.
    int i = 0;
    if (args.length > 0) {
      for (; i < args.length; i++) {
        if (args[i].equals("-s")) {
          scheduled = true;
        } else if (args[i].equals("-d")) {
          debug = true;
        } else {
          // Options must come before the URL; parsing stops at the first other argument.
          break;
        }
      }
    }
    
    if (scheduled) {
      // For example, with 50 cached headlines a refresh happens once more than 40 have been shown.
      if (items.size() == 0 || (now > time + INTERVAL || shown.size() > items.size() * .8)) {

        // refresh the items from all feeds

        int ctr = 0;
        // The old cache is dropped only here, so a refresh in which every feed fails leaves the
        // cache empty and main returns below.
        if (items.size() > 0) {
          items.clear();
          shown.clear();
        }
        time = now;
        StringBuilder sb = new StringBuilder();
        for (String url : RSS.getFeeds()) {
          try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            // The rss.feeds property is split on commas before this decoding, so a URL containing
            // a comma can be given with it encoded as %2C.
            url = URLDecoder.decode(url, "UTF-8");
            final ClassicHttpRequest request = new HttpGet(url);
            try (CloseableHttpResponse response = client.execute(request);
                InputStream stream = response.getEntity().getContent()) {
              final SyndFeedInput input = new SyndFeedInput();
              final SyndFeed feed = input.build(new XmlReader(stream));
              // The feed name combines the feed's title and URL, and every headline from this feed
              // shares that name.
              sb.append(feed.getTitle()).append(" ").append(url);
              String feedName = sb.toString();
              for (final SyndEntry entry : feed.getEntries()) {
                String headline = entry.getTitle();
                // Turns encoded apostrophes into plain ones, for example "Don&apos;t" becomes
                // "Don't".
                final Pattern p = Pattern.compile("(&apos;)|(&#39;)|(%27)");
                final Matcher m = p.matcher(headline);
                headline = m.replaceAll("'");
                final RSSTuple item = new RSSTuple(feedName, headline);
                items.put(ctr++, item);
              }
              // Clears the builder so the next feed's name does not start with this one.
              sb.setLength(0);
            } catch (FeedException fex) {
              // The DEBUG prefix on these messages makes style skip these lines.
              System.out.println("DEBUG RSS FeedEx " + fex.getMessage());
            } catch (UnsupportedEncodingException uee) {
              System.out.println("DEBUG RSS EncEx " + uee.getMessage());
            }
          } catch (IOException ioex) {
            System.out.println("DEBUG RSS " + ioex.getMessage());
          }
        }
      }
      // nothing retrieved, nothing to show
      if (items.isEmpty()) {
        return;
      }
      // choose random RSSTuple to return
      int n = -1;
      boolean fnd = true;
      // Draws until it hits an unshown key; this ends because the refresh above runs whenever more
      // than 80% of the keys are shown.
      while (fnd) {
        n = r.nextInt(items.size());
        fnd = shown.contains(n);
      }
      shown.add(n);
      RSSTuple item = items.get(n);
      if (item == null) {
        return;
      }
      System.out.println("*------------------------------------------------------------------------*");
      System.out.println("* Title: " + item.getFeedName());
      System.out.println("* " + item.getHeadline());
      System.out.println("*------------------------------------------------------------------------*");
    } else {
      String urls[] = new String[0];
      if (args.length > i) {
        // Only the first non-option argument is used; any later arguments are ignored.
        RSS.handleURL(args[i]);
      } else {
        urls = RSS.getFeeds();
        for (final String url: urls) {
          RSS.handleURL(url);
        }
      }
    }
  }

  /**
   * Serve a given URL, handling errors internally.
   * 
   * @param urlIn - URL to handle
   */
  private static void handleURL(String urlIn) {
    try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
      // Decoded the same way as in the scheduled path, so a %2C in a configured URL becomes a
      // comma here.
      String url = URLDecoder.decode(urlIn, "UTF-8");
      final ClassicHttpRequest request = new HttpGet(url);
      try (CloseableHttpResponse response = client.execute(request);
          InputStream stream = response.getEntity().getContent()) {
        final SyndFeedInput input = new SyndFeedInput();
        final SyndFeed feed = input.build(new XmlReader(stream));
        System.out.println("*------------------------------------------------------------------------*");
        System.out.println("Title: " + feed.getTitle() + " " + url);
        System.out.println("*------------------------------------------------------------------------*");
        for (final SyndEntry entry : feed.getEntries()) {
          String title = entry.getTitle();
          final Pattern p = Pattern.compile("(&apos;)|(&#39;)|(%27)");
          final Matcher m = p.matcher(title);
          title = m.replaceAll("'");
          final List<SyndContent> contents = entry.getContents();
          // With -d, each title is prefixed by the type of its first content, when the entry has
          // any content.
          if (contents.size() > 0 && debug) {
            System.out.println(contents.get(0).getType() + " " + title);
          } else {
            System.out.println(title);
          }
        }
        System.out.println("*------------------------------------------------------------------------*");
        System.out.println(" ");
      } catch (FeedException fex) {
        fex.printStackTrace();
      } catch (UnsupportedEncodingException uee) {
      }
    } catch(IOException ioex) {
      ioex.printStackTrace();
    }
  }

  /**
   * Trivial accessor for the list of news sources
   * 
   * @return - String[] of news sources (URLs)
   */
  public static String[] getFeeds() {
    String feeds = System.getProperty("rss.feeds");
    // Splits on bare commas without trimming, so "a, b" yields the second URL as " b" with a
    // leading space.
    return feeds == null ? defaultURLs : feeds.split(",");
  }

  /**
   * A headline together with the name of the feed it came from.
   *
   */
  static class RSSTuple {
    private String feedName = null;
    private String headline = null;

    /**
     * Define a RSSTuple
     * 
     * @param feedName - name of the news feed
     * @param headline - headline text
     */
    RSSTuple(String feedName, String headline) {
      this.feedName = feedName;
      this.headline = headline;
    }

    /**
     * Accessor for the feedName
     * 
     * @return - the feedName
     */
    public String getFeedName() {
      return this.feedName;
    }

    /**
     * Accessor for the headline
     * 
     * @return - the headline
     */
    public String getHeadline() {
      return headline;
    }
  }

  /**
   * Accessor for the example style name. In this case, there is none.
   * 
   * @return - name of the example style. There is none.
   */
  @Override
  public String getStyleName() {
    // Returns null because no example style name is defined.
    return null;
  }

  // styles applied to the output lines by style()
  private static final StyleContext sc =  new StyleContext();
  /**
   * All five styles come from one shared StyleContext and get their colors in the static block
   * below.
   */
  private static final Style separatorLabel = sc.addStyle("separatorLabel", null);
  private static final Style titleLabel = sc.addStyle("titleLabel", null);
  private static final Style titleBodyLabel = sc.addStyle("titleBodyLabel", null);
  private static final Style titleURLLabel = sc.addStyle("titleURLLabel", null);
  private static final Style headlineLabel = sc.addStyle("headlineLabel", null);
  static {
    separatorLabel.addAttribute(StyleConstants.Foreground, Color.red);
    titleLabel.addAttribute(StyleConstants.Foreground, Color.blue);
    titleBodyLabel.addAttribute(StyleConstants.Background, Color.green);
    titleURLLabel.addAttribute(StyleConstants.Background, Color.cyan);
    headlineLabel.addAttribute(StyleConstants.Background, Color.yellow);
  }

  /**
   * Colors one printed line that starts at offset start in doc, choosing the coloring by the
   * line's prefix. It returns true without styling for null lines and for DEBUG lines, and false
   * once a line has been handled.
   */
  @Override
  public boolean style(String s, DefaultStyledDocument doc, int start) {
    if (s == null) {
      return true;
    }
    if (s.startsWith("DEBUG")) {
      return true;
    }
    int idx;
    // A "*--" line does not start with "* ", so it gets only this red coloring.
    if (s.startsWith("*--")) {
      doc.setCharacterAttributes(start, s.length(), separatorLabel, false);
    } 
    // Title and headline lines from scheduled mode start with "* "; the leading star is colored
    // red like the separators.
    if (s.startsWith("* ")) {
      doc.setCharacterAttributes(start, 1, separatorLabel, false);
      idx = s.indexOf("Title:");
      if (idx >= 0) {
        // 6 is the length of "Title:"; the body from offset 8, just after the colon, gets a green
        // background.
        doc.setCharacterAttributes(start + idx, 6, titleLabel, false);
        doc.setCharacterAttributes(start + 8, s.length() - 8, titleBodyLabel, false);
        idx = s.indexOf("http");
        // Applied last, so from "http" to the end of the line the cyan background replaces the
        // green one set just before.
        doc.setCharacterAttributes(start + idx, s.length() - idx, titleURLLabel, false);
      } else {
        // Any other "* " line is a headline, so everything after the star gets a yellow
        // background.
        doc.setCharacterAttributes(start + 1, s.length() - 1, headlineLabel, false);
      }
    }
    return false;
  }

}
