# Stand-in for the quantmod package (stubs/), used by us.ixtaro.quartz.OptionChainsR through
# us.ixtaro.scripting.RscriptEval. Quotes and option chains come from files in the folder
# named by the environment variable QUANTMOD_DATA:
#   quotes.csv           one row per symbol: Symbol,Trade Time,Last,Change,...
#   SYMBOL.options.csv   one row per contract: Contract,Strike,Last,Chg,Bid,Ask,Vol,OI
#                        (Contract as SYMBOL + yymmdd + C or P + strike * 1000 in 8 digits)

dataFile <- function(name) {
  dir <- Sys.getenv("QUANTMOD_DATA")
  if (dir == "") stop("QUANTMOD_DATA names no folder")
  file.path(dir, name)
}

# The quotes of the symbols (a vector, or one string separated by ";" or ","),
# one row per symbol named by it.
getQuote <- function(Symbols) {
  symbols <- unlist(strsplit(Symbols, "[;,]"))
  quotes <- read.csv(dataFile("quotes.csv"), check.names = FALSE, stringsAsFactors = FALSE)
  rownames(quotes) <- quotes$Symbol
  missing <- setdiff(symbols, rownames(quotes))
  if (length(missing) > 0) stop("no quote for ", paste(missing, collapse = ", "))
  quotes[symbols, setdiff(names(quotes), "Symbol"), drop = FALSE]
}

# The option chain of a symbol: list(calls, puts), each a data frame of contracts
# named by their contract symbols.
getOptionChain <- function(Symbols) {
  chain <- read.csv(dataFile(paste0(Symbols, ".options.csv")), stringsAsFactors = FALSE)
  rownames(chain) <- chain$Contract
  chain$Contract <- NULL
  type <- substr(rownames(chain), nchar(rownames(chain)) - 8, nchar(rownames(chain)) - 8)
  list(calls = chain[type == "C", , drop = FALSE], puts = chain[type == "P", , drop = FALSE])
}
