/*
 * Corrects a nine-character CUSIP by turning each position's candidate characters into a layered
 * graph and running Dijkstra from start node 100 to end node 101. build looks up each position's
 * context in its confusion matrix, and addEdge turns every likely candidate into edges that also
 * track the running checksum. Only paths whose ninth character is a valid check digit reach the
 * end node. correctCusip reads the characters back from edge2char along the cheapest path and
 * stores a score. Each call replaces edge2char and graph.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization.cusip;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import es.usc.citius.hipster.algorithm.Algorithm;
import es.usc.citius.hipster.algorithm.Hipster;
import es.usc.citius.hipster.graph.GraphBuilder;
import es.usc.citius.hipster.graph.GraphSearchProblem;
import es.usc.citius.hipster.graph.HipsterDirectedGraph;
import es.usc.citius.hipster.model.problem.SearchProblem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.mutable.MutableInt;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

@Api
@Experimental
public class CusipCorrector extends CusipCorrectionModelBase {

  private HipsterDirectedGraph graph;
  /**
   * Keyed by from * 256 + to, which decodes back exactly because node ids stay below 256; holds
   * the character and weight kept for that node pair.
   */
  private Map<Integer, Pair<Character, Double>> edge2char;
  private double score;
  /**
   * Subtracting log probabilities from this keeps every weight positive for Dijkstra. Every full
   * path has nine edges, so the offset does not change which path is cheapest.
   */
  private static final double LOG_PROB_OFFSET = 21.0;

  public double getScore() {
    return score;
  }

  private static int[] nodeId2Nodes(int id) {
    int[] ret = new int[2];
    ret[0] = id / 256;
    ret[1] = id % 256;
    return ret;
  }

  private static int nodePair2Edge2CharId(int from, int to) {
    return from * 256 + to;
  }

  // Node ids encode 10 * position + running checksum; 100 is the start node, 101 the end node
  private void addEdge(int position, char goldChar, double logProb) {
    logProb = LOG_PROB_OFFSET - logProb;//positive
    goldChar = Character.toLowerCase(goldChar);
    int[] nodesFrom = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    int[] startNode = new int[]{100};

    if (position > 0) {
      for (int i = 0; i < 10; i++) {
        nodesFrom[i] += 10 * (position - 1);
      }
    } else {
      nodesFrom = startNode;
    }

    for (int i = 0; i < nodesFrom.length; i++) {
      int node = nodesFrom[i];
      int trgNode;
      if (position < 8) {
        // From checksum i, the character's weighted value moves to the next layer: '2' and 'b'
        // both weigh 2 at position 0, so both lead from 100 to node 2.
        trgNode = (i + CusipCorrectionUtils.CusipChar2V(goldChar, position)) % 10 + 10 * position;
      } else {
        // At the ninth position, only the digit that completes checksum i links to the end node.
        if (!CusipCorrectionUtils.CusipCheckLastChar(goldChar, i)) {
          continue;
        }
        trgNode = 101;
      }
      int edge2charKey = nodePair2Edge2CharId(node, trgNode);
      Pair<Character, Double> ch = edge2char.get(edge2charKey);
      // When candidates share a node pair, the lighter, more probable one wins.
      if (ch == null || ch.getRight() > logProb)
        edge2char.put(edge2charKey, new ImmutablePair(goldChar, logProb));
    }
  }

  private void build(String extractedCUSIP) {

    GraphBuilder<Integer, Double> graphBuilder = GraphBuilder.create();
    edge2char = new ConcurrentHashMap();
    int len = extractedCUSIP.length();
    if (len != 9) {
      return;
    }
    for (int i = 0; i < 9; i++) {
      String chExtractedWithContext = CusipCorrectionUtils.getExtractedWithContext(extractedCUSIP,i, leftContext, rightContext);
      Map<String, Map<Character, MutableInt>> matrix = getConfusionMatrices().get(i);
      // A context absent from the matrix adds no edges at this position, so no path reaches 101
      // and correctCusip returns null.
      if (!matrix.containsKey(chExtractedWithContext)) {
        continue;
      }
      int frequencySum = 0;
      for (Map.Entry<Character, MutableInt> kv : matrix.get(chExtractedWithContext).entrySet()) {
        frequencySum += kv.getValue().getValue();
      }

      for (Map.Entry<Character, MutableInt> kv : matrix.get(chExtractedWithContext).entrySet()) {
        char chGolden = kv.getKey();
        int frequency = kv.getValue().getValue();
        double logProb = Math.log(frequency) - Math.log(frequencySum);
        // Counts {'0': 8, 'o': 2} give ln 0.8 = -0.223 and ln 0.2 = -1.609, so weights 21.223 and
        // 22.609. A count of 0 gives negative infinity and is skipped.
        if (logProb > -6.9077) {
          addEdge(i, chGolden, logProb);
        }
      }
    }
    for (Map.Entry<Integer, Pair<Character, Double>> entry : edge2char.entrySet()) {
      int[] edge = nodeId2Nodes(entry.getKey());
      int from = edge[0];
      int to = edge[1];
      double weight = entry.getValue().getValue();
      graphBuilder.connect(from).to(to).withEdge(weight);
    }
    graph = graphBuilder.createDirectedGraph();
  }

  public String correctCusip(String extractedCUSIP) {
    try {
      build(extractedCUSIP);
      SearchProblem p = GraphSearchProblem
          .startingFrom(100)
          .in(graph)
          .takeCostsFromEdges()
          .build();
      Algorithm.SearchResult result = Hipster.createDijkstra(p).search(101);

      List<List<Integer>> paths = result.getOptimalPaths();
      if (paths.isEmpty())
        return null;

      List<Integer> nodes = paths.get(0);
      // Ten nodes means nine edges, one per character.
      if (nodes.size() != 10)
        return null;
      StringBuilder s = new StringBuilder();
      this.score = 0.0;
      for (int i = 0; i < 9; i++) {
        int id = nodePair2Edge2CharId(nodes.get(i), nodes.get(i + 1));
        Pair<Character, Double> value = edge2char.get(id);
        s.append(value.getLeft());
        this.score += value.getRight();
      }
      // Turns the mean weight back into the geometric mean of the chosen characters'
      // probabilities: nine characters each at 0.8 give mean 21.223 and score 0.8.
      this.score = Math.exp(LOG_PROB_OFFSET-this.score/9.);
      return s.toString();
    } catch (Exception e) {
      return null;
    }
  }
}
